// Functions of the sample model's price chart (the exporter "pricechart"): each takes the x value
// as text; the constants of the line (e.g. rate) are bound by the chart exporter.
function price(x) {
	return rate * Number(x);
}
