/* 布局classical的脚本：页面标题显示为标题栏 */
function _preparePageTitle(path, icon, styleClass, bgcolor, forecolor) {
	document.title = path;
	var bar = document.createElement('div');
	bar.className = styleClass || 'page-title';
	if (bgcolor) {
		bar.style.background = bgcolor;
	}
	if (forecolor) {
		bar.style.color = forecolor;
	}
	if (icon) {
		var img = document.createElement('img');
		img.src = icon;
		bar.appendChild(img);
	}
	bar.appendChild(document.createTextNode(path));
	var scripts = document.getElementsByTagName('script');
	var self = scripts[scripts.length - 1];
	self.parentNode.insertBefore(bar, self);
}
