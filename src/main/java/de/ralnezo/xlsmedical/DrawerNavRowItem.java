package de.ralnezo.xlsmedical;

public class DrawerNavRowItem {

    private int t_icon;
	private String title;
 
    public DrawerNavRowItem(int t_icon, String title){
        this.t_icon = t_icon;
        this.title = title;
    }
    
    public int get_t_icon_Id(){
        return this.t_icon;
    }
     
    public void set_t_icon_Id(int t_icon){
        this.t_icon = t_icon;
    }
    
    public String getTitle(){
        return this.title;
    }
    
    public void setTitle(String title){
        this.title = title;
    }

}
