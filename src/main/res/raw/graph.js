// Options for the success graph's Chart(ctx).Line(data, options).
var options = {
	animation : false,
	bezierCurve : false,
	datasetFill : false,
	pointDotRadius : 3,
	scaleBeginAtZero : false
};
