/*
 * 下拉菜单条(toolbar、toolitem标签)：makeMenu登记菜单项，construct在当前位置输出菜单，
 * 下级菜单在鼠标移到上级菜单项时显示(样式ul.coolmenu)
 */

// 菜单的颜色和图标，toolbar标签的属性在initStrutsMenuInfo之后设置
var cmTopMenuImage, cmSubMenuImage, cmBGColorOff, cmBGColorOn, cmTxtColor, cmHoverColor;

function makeCoolMenu(name) {
	this.name = name;
	this.items = [];
	this.menuType = 'horizontal';
}

/** 一个菜单条开始：颜色和图标恢复为缺省值 */
function initStrutsMenuInfo(menu) {
	cmTopMenuImage = '';
	cmSubMenuImage = '';
	cmBGColorOff = '#eef3fa';
	cmBGColorOn = '#3a6fb0';
	cmTxtColor = '#000000';
	cmHoverColor = '#ffffff';
}

/** 菜单条的方向：horizontal或vertical */
makeCoolMenu.prototype.setMenuType = function(type) {
	this.menuType = type;
};

/** 登记一个菜单项，parent是上级菜单项的id，顶层菜单为空 */
makeCoolMenu.prototype.makeMenu = function(id, parent, caption, link, target, width, height, image, imageon, onclick, onmouseover, onmouseout) {
	this.items.push({id: id, parent: parent, caption: caption, link: link, target: target, width: width,
		image: image, onclick: onclick, onmouseover: onmouseover, onmouseout: onmouseout});
};

/** 菜单条的颜色 */
makeCoolMenu.prototype.makeStyle = function() {
	var id = '#cm_' + this.name;
	document.write('<style type="text/css">' + id + ' li { background: ' + cmBGColorOff + '; color: ' + cmTxtColor + '; }\n'
		+ id + ' li:hover { background: ' + cmBGColorOn + '; color: ' + cmHoverColor + '; }\n'
		+ (this.menuType == 'vertical' ? id + ' > li { display: block; }\n' + id + ' ul { left: 100%; top: 0; }\n' : '')
		+ '</style>');
};

/** 在当前位置输出菜单条 */
makeCoolMenu.prototype.construct = function() {
	var style = (this.barwidth ? 'width:' + this.barwidth + 'px;' : '')
		+ (this.fromtop || this.fromleft ? 'position:absolute;top:' + (this.fromtop || 0) + 'px;left:' + (this.fromleft || 0) + 'px;' : '');
	document.write("<ul class='coolmenu' id='cm_" + this.name + "' style='" + style + "'>" + this.prepareItems('') + '</ul>');
};

/** 一级菜单项：有下级菜单的项带下级列表 */
makeCoolMenu.prototype.prepareItems = function(parent) {
	var html = '';
	for (var i = 0; i < this.items.length; i++) {
		var item = this.items[i];
		if (item.parent != parent) {
			continue;
		}
		var sub = this.prepareItems(item.id);
		var text = (item.image ? "<img src='" + item.image + "'> " : '') + item.caption + (sub ? ' ' + (parent ? cmSubMenuImage : cmTopMenuImage) : '');
		html += "<li id='" + item.id + "'" + (item.width ? " style='width:" + item.width + "px'" : '')
			+ (item.onmouseover ? ' onmouseover="' + item.onmouseover + '"' : '') + (item.onmouseout ? ' onmouseout="' + item.onmouseout + '"' : '') + '>'
			+ (item.link ? "<a href='" + _fullPath(item.link) + "'" + (item.target ? " target='" + item.target + "'" : '') : '<a')
			+ (item.onclick ? ' onclick="' + item.onclick + '"' : '') + '>' + text + '</a>'
			+ (sub ? '<ul>' + sub + '</ul>' : '') + '</li>';
	}
	return html;
};
