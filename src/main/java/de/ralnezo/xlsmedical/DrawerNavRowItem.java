/*
 * Plain mutable holder pairing an int icon id with a title string, read and replaced through
 * getters and setters with no checks on either value.
 */
package de.ralnezo.xlsmedical;

public class DrawerNavRowItem {

    private int icon;
	private String title;
 
    public DrawerNavRowItem(int icon, String title){
        this.icon = icon;
        this.title = title;
    }
    
    public int getIconId(){
        return this.icon;
    }
     
    public void setIconId(int icon){
        this.icon = icon;
    }
    
    public String getTitle(){
        return this.title;
    }
    
    public void setTitle(String title){
        this.title = title;
    }

}
