/*
 * rensaza 页面脚本：框架和菜单按钮、表单提交、选择字段的列表、链接
 * 标签生成的页面调用这里的函数，页面结束时(html标签)调用 _browse.execute()
 */

// 应用的路径：本文件的地址去掉 /script/resource.js
var _contextPath = (function() {
	var scripts = document.getElementsByTagName('script');
	var src = scripts[scripts.length - 1].getAttribute('src');
	return src.substring(0, src.indexOf('/script/resource.js'));
})();

// 页面中的框架、选择字段；点击菜单按钮时按钮所在的表单
var _frameList = [];
var _selectFields = [];
var _activeForm = null;

function _fullPath(path) {
	return path.charAt(0) == '/' ? _contextPath + path : path;
}

/** 页面标题(布局可以重新定义，显示标题栏) */
function _preparePageTitle(path, icon, styleClass, bgcolor, forecolor) {
	document.title = path;
}

function frameDefine(name, type, recordId, captionWidth, bodystyle, labelstyle, onkeyup, onkeydown, menus) {
	this.name = name;
	this.recordId = recordId;
	this.menus = menus;
}

function addFrameDefine(frame) {
	_frameList.push(frame);
}

function menuDefine(name, sid, enablerule, onclick, hotkey, icon) {
	this.name = name;
	this.sid = sid;
	this.onclick = onclick;
	this.hotkey = hotkey;
}

/** 菜单按钮的热键(修饰键和键名用空格分开，如 CTRL S)：按下时点击它的按钮 */
document.addEventListener('keydown', function(e) {
	for (var i = 0; i < _frameList.length; i++) {
		var menus = _frameList[i].menus || [];
		for (var j = 0; j < menus.length; j++) {
			var keys = (menus[j].hotkey || '').toUpperCase().split(' ');
			var key = keys.pop();
			if (key && e.key.toUpperCase() == key && e.ctrlKey == (keys.indexOf('CTRL') >= 0)
					&& e.altKey == (keys.indexOf('ALT') >= 0) && e.shiftKey == (keys.indexOf('SHIFT') >= 0)) {
				e.preventDefault();
				_menuClick(menus[j].sid);
				return;
			}
		}
	}
});

/** 菜单按钮：调用按钮的处理函数(selRows, frameName, frameIndex, menuName) */
function _menuClick(sid) {
	for (var i = 0; i < _frameList.length; i++) {
		var frame = _frameList[i];
		for (var j = 0; j < frame.menus.length; j++) {
			var menu = frame.menus[j];
			if (menu.sid == sid && menu.onclick) {
				var button = document.getElementById('btn' + sid);
				_activeForm = button ? button.form : null;
				menu.onclick([], frame.name, frame.recordId, menu.name);
				_activeForm = null;
				return false;
			}
		}
	}
	return false;
}

/** 查询框架的查询按钮：提交框架所在的表单 */
function _querySubmit(selRows, frameName) {
	_formSubmit(null, '');
}

/** 提交表单，action给出时提交到这个地址；要检查的必填字段为空时提示字段名称(label:字段)，不提交 */
function _formSubmit(form, hint, action) {
	form = form || _activeForm || document.forms[0];
	var fields = form.querySelectorAll("[checkFlag='true'][notnull='true']");
	for (var i = 0; i < fields.length; i++) {
		var e = fields[i];
		// 复选框和单选框是表格(checkbox:字段、radio:字段)，没有选中的项时为空
		if (e.tagName == 'TABLE' ? !e.querySelector('input:checked') : e.value == '') {
			var label = document.getElementById('label:' + e.id.replace(/^(checkbox|radio):/, ''));
			alert('\u8f93\u5165\u9879[' + (label ? label.innerText : e.name) + ']\u4e0d\u80fd\u4e3a\u7a7a');
			e.focus();
			return false;
		}
	}
	if (action) {
		form.action = _fullPath(action);
	}
	window.status = hint;
	form.submit();
	return false;
}

/** 清除表单中的输入内容(隐藏字段除外) */
function clearFormFieldValue() {
	var button = window.event ? window.event.target : null;
	var form = (button && button.form) || _activeForm || document.forms[0];
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if (e.type == 'checkbox' || e.type == 'radio') {
			e.checked = false;
		} else if (e.type != 'hidden' && e.type != 'button' && e.type != 'submit') {
			e.value = '';
		}
	}
	for (var i = 0; i < _selectFields.length; i++) {
		if (_selectFields[i].type == 'checkbox') {
			OnClick_Checked(_selectFields[i].id);
		}
	}
}

/** 返回前一页面 */
function goBack() {
	if (_prePageName) {
		location.href = _fullPath(_prePageName);
	} else {
		history.back();
	}
}

/** 链接：先执行页面给出的onclick，再打开href */
function _processLink(index) {
	var span = window.event.currentTarget;
	var code = span.getAttribute('_onclick');
	if (code && new Function(code).call(span) === false) {
		return false;
	}
	var href = span.getAttribute('href');
	if (href) {
		var target = span.getAttribute('target');
		if (target) {
			window.open(_fullPath(href), target);
		} else {
			location.href = _fullPath(href);
		}
	}
	return false;
}

/** 多行文本框中的Tab键输入Tab字符 */
function _edit_TabKey() {
	var e = window.event;
	if (e.keyCode == 9) {
		var t = e.target;
		var pos = t.selectionStart;
		t.value = t.value.substring(0, pos) + '\t' + t.value.substring(t.selectionEnd);
		t.selectionStart = t.selectionEnd = pos + 1;
		e.preventDefault();
	}
}

/** 富文本框：没有编辑控件时直接编辑隐藏的文本框 */
function prepareRichedit(fieldName, show) {
	document.getElementById(fieldName).style.display = '';
}

/**
 * 选择字段：list的每项是[代码, 名称, 有效标志, 排序名称, 描述]
 */
function SelectInputField(frame, name, type, valueset, show, codebox, namebox, mixbox, filter, parameter, list) {
	this.id = frame ? frame + ':' + name : name;
	this.name = name;
	this.type = type;
	this.show = show;
	this.namebox = namebox;
	this.list = list;
}

function addSelectInputField(field) {
	_selectFields.push(field);
}

/** 列表项显示的文本 */
SelectInputField.prototype.text = function(item) {
	if (this.show == 'code') {
		return item[0];
	}
	return this.show == 'mix' ? item[0] + '-' + item[1] : item[1];
};

/** 列表项提交的值：data为name时是名称，否则是代码 */
SelectInputField.prototype.data = function(item) {
	return this.namebox == this.name ? item[1] : item[0];
};

/** 按列表生成选项，选中字段的值(_value，没有时_default) */
SelectInputField.prototype.fill = function() {
	var prefix = {'checkbox': 'checkbox:', 'radio': 'radio:'}[this.type] || '';
	var e = document.getElementById(prefix + this.id);
	if (!e) {
		return;
	}
	var values = (e.getAttribute('_value') || e.getAttribute('_default') || '').split(',');
	if (this.type == 'select') {
		if (!e.multiple && e.getAttribute('notnull') != 'true') {
			e.add(new Option('', ''));
		}
		for (var i = 0; i < this.list.length; i++) {
			var option = new Option(this.text(this.list[i]), this.data(this.list[i]));
			option.selected = values.indexOf(option.value) >= 0;
			e.add(option);
		}
	} else if (this.type == 'browsebox') {
		var datalist = document.createElement('datalist');
		datalist.id = 'list:' + this.id;
		for (var i = 0; i < this.list.length; i++) {
			datalist.appendChild(new Option(this.list[i][1], this.data(this.list[i])));
		}
		e.parentNode.appendChild(datalist);
		e.setAttribute('list', datalist.id);
		e.value = values.join(',');
	} else {
		// 复选框和单选框：第一行是模板，[value*]、[index*]、[caption*]换为各项的内容
		var template = e.rows[0].innerHTML.replace(/for=""/, "onclick=\"fireRadioClickEvent('" + this.id + "', '[index*]');\"");
		for (var i = 0; i < this.list.length; i++) {
			var row = e.insertRow(-1);
			row.innerHTML = template.replace(/\[value\*\]/g, _escapeHtml(this.data(this.list[i])))
				.replace(/\[index\*\]/g, i).replace(/\[caption\*\]/g, _escapeHtml(this.text(this.list[i])));
			var input = row.getElementsByTagName('input')[0];
			input.checked = values.indexOf(input.value) >= 0;
		}
		e.deleteRow(0);
		if (this.type == 'checkbox') {
			// 选中的代码用逗号分隔，放在字段名的隐藏字段中提交
			var hidden = document.createElement('input');
			hidden.type = 'hidden';
			hidden.name = hidden.id = this.id;
			e.parentNode.insertBefore(hidden, e);
			OnClick_Checked(this.id);
		}
	}
};

function _escapeHtml(text) {
	return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;').replace(/'/g, '&#39;');
}

/** 复选框改变后，选中的代码写入字段的隐藏字段 */
function OnClick_Checked(fieldName) {
	var values = [];
	var inputs = document.getElementById('checkbox:' + fieldName).getElementsByTagName('input');
	for (var i = 0; i < inputs.length; i++) {
		if (inputs[i].checked) {
			values.push(inputs[i].value);
		}
	}
	document.getElementById(fieldName).value = values.join(',');
}

/** 点击复选框的文字 */
function fireCheckClickEvent(checkName, index) {
	document.getElementsByName(checkName)[index].click();
}

/** 点击单选框的文字或图标 */
function fireRadioClickEvent(fieldName, index) {
	var radios = document.getElementById('radio:' + fieldName).getElementsByTagName('input');
	radios[index].checked = true;
}

/** 页面的处理：页面结束时调用 */
var _browse = {
	execute: function() {
		for (var i = 0; i < _selectFields.length; i++) {
			_selectFields[i].fill();
		}
	}
};

/* ---------------- 表格(grid、print)：翻页、行的选择、排序 ---------------- */
/* (本文件按页面的编码GBK读取，以下脚本中的中文文字写成\u转义) */
var _gridList = [];

function gridStyle(odd, even, active, selected) {
	this.odd = odd;
	this.even = even;
	this.active = active;
	this.selected = selected;
}

function gridDefine(name, keys, checkbox, multiselect, rowselect, onselect, onshow, style, menus) {
	this.name = name;
	this.checkbox = checkbox;
	this.multiselect = multiselect == 'true';
	this.rowselect = rowselect === true;
	this.onselect = onselect ? onselect.replace(/`/g, "'") : '';
	this.style = style;
	this.menus = menus || [];
	this.recordId = 0;
	this.prepared = false;
}

/** 登记表格；表格中的按钮也由_menuClick处理 */
function addGridDefine(grid) {
	_gridList.push(grid);
	_frameList.push(grid);
}

function _getGrid(name) {
	for (var i = 0; i < _gridList.length; i++) {
		if (_gridList[i].name == name) {
			return _gridList[i];
		}
	}
	return null;
}

/** 表格体的开始：数据表格放在一个单元格中，给出高度时可以滚动 */
function grid_beginBody(name, height, selectedKey, sortColumn) {
	var grid = _getGrid(name);
	grid.selectedKey = selectedKey;
	grid.sortColumn = sortColumn;
	document.write("<tr><td><div id='div_" + name + "'" + (height ? " style='overflow:auto;height:" + height + "'" : '') + '>');
}

/** 翻页条：记录数、页号和翻页链接写在表格的navbar行中 */
function prepareNavigateBar(position, name, pageRow, startRow, total) {
	var grid = _getGrid(name);
	grid.pageRow = pageRow;
	var rows = document.getElementById('frame_' + name).rows;
	var bar = null;
	for (var i = 0; i < rows.length; i++) {
		if (rows[i].id == 'navbar') {
			bar = rows[i];
		}
	}
	var pages = pageRow > 0 ? Math.max(1, Math.ceil(total / pageRow)) : 1;
	var page = pageRow > 0 ? Math.floor((startRow - 1) / pageRow) + 1 : 1;
	var link = function(text, toPage) {
		if (toPage < 1 || toPage > pages || toPage == page) {
			return text + ' ';
		}
		return "<a href='#' onclick=\"return grid_gotoPage('" + name + "', " + ((toPage - 1) * pageRow + 1) + ')">' + text + '</a> ';
	};
	var cell = bar.insertCell(-1);
	cell.className = 'navbar';
	cell.innerHTML = '\u5171' + total + '\u6761 \u7b2c' + page + '/' + pages + '\u9875 '
		+ link('\u9996\u9875', 1) + link('\u4e0a\u4e00\u9875', page - 1) + link('\u4e0b\u4e00\u9875', page + 1) + link('\u672b\u9875', pages);
}

/** 翻到从startRow开始的一页，保持排序 */
function grid_gotoPage(name, startRow) {
	var grid = _getGrid(name);
	_grid_submit(name, {'sort-column': grid.sortColumn || '', 'start-row': startRow, 'page-row': grid.pageRow || ''});
	return false;
}

/** 按一列排序：再点一次同一列时倒序 */
function grid_sort(name, column) {
	var grid = _getGrid(name);
	var sort = grid.sortColumn == column ? column + ' desc' : column;
	_grid_submit(name, {'sort-column': sort, 'start-row': 1, 'page-row': grid.pageRow || ''});
	return false;
}

/** 表格所在的表单加上字段 attribute-node:表格名_属性 后提交 */
function _grid_submit(name, attrs) {
	var form = document.getElementById('frame_' + name);
	while (form && form.tagName != 'FORM') {
		form = form.parentNode;
	}
	form = form || document.forms[0];
	for (var attr in attrs) {
		var field = 'attribute-node:' + name + '_' + attr;
		var input = form.elements[field];
		if (!input) {
			input = document.createElement('input');
			input.type = 'hidden';
			input.name = field;
			form.appendChild(input);
		}
		input.value = attrs[attr];
	}
	form.submit();
}

/** 选中行的行键 */
function grid_selectedKeys(name) {
	var keys = [];
	var flags = document.getElementsByName(name + ':_flag');
	for (var i = 0; i < flags.length; i++) {
		if (flags[i].checked) {
			keys.push(flags[i].value);
		}
	}
	return keys;
}

/** 行的样式：选中的行、奇偶行 */
function _grid_styles(grid) {
	var rows = document.getElementById(grid.name).rows;
	for (var i = 1; i < rows.length; i++) {
		var flag = rows[i].getElementsByTagName('input')[0];
		rows[i].className = (flag && flag.checked ? grid.style.selected : (i % 2 == 1 ? grid.style.even : grid.style.odd)) || '';
	}
}

/** 表格中的点击：点击选择框时浏览器已改变选中状态，点击行的其它位置时选中该行(多选时切换) */
function _grid_click(grid, target) {
	var row = target.closest('tr');
	var flag = row ? row.querySelector("input[name='" + grid.name + ":_flag']") : null;
	if (!flag || target.tagName == 'LABEL' || (target.tagName != 'INPUT' && !grid.rowselect)) {
		return;
	}
	if (target.tagName != 'INPUT') {
		flag.checked = grid.multiselect ? !flag.checked : true;
	}
	_grid_styles(grid);
	if (flag.checked && grid.onselect) {
		new Function('key', grid.onselect).call(row, flag.value);
	}
}

/** 表格画完后：选中行键的行、行的样式、点击和鼠标移动、可排序列的标题 */
function _grid_prepare() {
	for (var g = 0; g < _gridList.length; g++) {
		var grid = _gridList[g];
		var table = document.getElementById(grid.name);
		// 打印表格(print)的checkbox参数为空，行的样式由行上的事件处理
		if (grid.prepared || !table || grid.checkbox === '') {
			continue;
		}
		grid.prepared = true;
		var flags = document.getElementsByName(grid.name + ':_flag');
		for (var i = 0; i < flags.length; i++) {
			flags[i].checked = flags[i].checked || flags[i].value == grid.selectedKey;
		}
		_grid_styles(grid);
		table.onclick = (function(grid) {
			return function(e) { _grid_click(grid, e.target); };
		})(grid);
		table.onmouseover = (function(grid) {
			return function(e) {
				var row = e.target.closest('tr');
				if (row && row.rowIndex > 0 && grid.style.active) row.className = grid.style.active;
			};
		})(grid);
		table.onmouseout = (function(grid) {
			return function() { _grid_styles(grid); };
		})(grid);
		var sortable = ',' + (table.getAttribute('sortColumn') || '') + ',';
		var head = table.rows[0].cells;
		for (var i = 0; i < head.length; i++) {
			var column = head[i].id.substring(head[i].id.lastIndexOf(':') + 1);
			if (column && sortable.indexOf(',' + column + ',') >= 0) {
				head[i].style.cursor = 'pointer';
				head[i].setAttribute('onclick', "grid_sort('" + grid.name + "', '" + column + "')");
				if ((grid.sortColumn || '').split(' ')[0] == column) {
					head[i].innerHTML += / desc$/.test(grid.sortColumn) ? ' &#9660;' : ' &#9650;';
				}
			}
		}
	}
}

/** 表格画完后调用：复选框(行选择) */
function changeCheckbox(rowselect) {
	_grid_prepare();
}

/** 表格画完后调用：单选框 */
function changeRadio() {
	_grid_prepare();
}

/** 表格画完后调用：表头的全选框选中或取消全部行 */
function checkboxAll() {
	for (var g = 0; g < _gridList.length; g++) {
		var grid = _gridList[g];
		var all = document.getElementsByName(grid.name + ':_select-all')[0];
		if (all) {
			all.onclick = (function(grid, all) {
				return function() {
					var flags = document.getElementsByName(grid.name + ':_flag');
					for (var i = 0; i < flags.length; i++) {
						flags[i].checked = all.checked;
					}
					_grid_styles(grid);
				};
			})(grid, all);
		}
	}
}

/** 打印表格的行：鼠标移入时是激活样式，移出时恢复奇偶行样式 */
function modifyCurrentRowStyle(name, index, active) {
	var grid = _getGrid(name);
	document.getElementById('row_' + index).className = active ? grid.style.active : (index % 2 == 0 ? grid.style.even : grid.style.odd);
}

/* ---------------- 页签(tabs、tab)：点击页签在下面的框架中打开页面 ---------------- */
var _tabList = {};

function tabDefine(name, tabcount, styleClass, frameClass, scrolling, menus) {
	this.name = name;
	this.frameClass = frameClass;
	this.scrolling = scrolling;
	this.menus = menus || [];
	this.recordId = 0;
	this.tabs = [];
	this.current = -1;
}

function addTabDefine(tabs) {
	_tabList[tabs.name] = tabs;
	_frameList.push(tabs);
}

/** 加一个页签：页签的单元格和右边的分隔单元格放在按钮单元格之前 */
function addSubTab(name, caption, pageurl, onclick, value, scrolling, styleClass, icon, alt) {
	var tabs = _tabList[name];
	var index = tabs.tabs.length;
	tabs.tabs.push({url: pageurl.replace(/`/g, "'"), onclick: onclick.replace(/`/g, "'"), value: value, scrolling: scrolling});
	var row = document.getElementById(name).rows[0];
	var cell = row.insertCell(row.cells.length - 1);
	cell.noWrap = true;
	cell.title = alt;
	cell.innerHTML = (icon && icon != 'N/A' ? "<img src='" + _fullPath(icon) + "'> " : '') + _escapeHtml(caption);
	cell.onclick = function() { clickTab(name, index); };
	cell.onmouseover = function() { if (tabs.current != index) _tab_style(name, index, 'Active'); };
	cell.onmouseout = function() { if (tabs.current != index) _tab_style(name, index, 'Default'); };
	row.insertCell(row.cells.length - 1);
	_tab_style(name, index, 'Default');
}

function _tab_style(name, index, state) {
	var row = document.getElementById(name).rows[0];
	row.cells[1 + index * 2].className = name + '_' + state;
	row.cells[2 + index * 2].className = name + '_' + state + 'R';
}

/** 选中第index个页签(从0开始)：先执行页签的onclick，再在页签下的框架中打开它的页面 */
function clickTab(name, index) {
	var tabs = _tabList[name];
	var tab = tabs.tabs[index] || tabs.tabs[0];
	if (!tab) {
		return;
	}
	index = tabs.tabs.indexOf(tab);
	for (var i = 0; i < tabs.tabs.length; i++) {
		_tab_style(name, i, i == index ? 'Selected' : 'Default');
	}
	tabs.current = index;
	if (tab.onclick && new Function(tab.onclick)() === false) {
		return;
	}
	if (tab.url) {
		// 由代码表生成的页签：地址以=结尾时接上页签的代码
		var url = /=$/.test(tab.url) ? tab.url + encodeURIComponent(tab.value) : tab.url;
		var td = document.getElementById('td_' + name);
		var frame = td.getElementsByTagName('iframe')[0];
		if (!frame) {
			frame = document.createElement('iframe');
			frame.name = 'frame_' + name;
			frame.className = tabs.frameClass || '';
			frame.frameBorder = 0;
			frame.style.width = '100%';
			frame.style.height = '400px';
			td.appendChild(frame);
		}
		frame.scrolling = tab.scrolling || tabs.scrolling || 'auto';
		frame.src = _fullPath(url);
	}
}

/** 页签都在一行中显示，不需要调整 */
function adjust_tab() {
}

/* ---------------- 延迟下载的数据(data标签，标签服务data) ---------------- */
function LoadDataField(name, property, fields, txnCode, hint, parameter, onload) {
	this.name = name || property;
	this.property = property;
	this.fields = fields;
	this.txnCode = txnCode;
	this.parameter = parameter;
	this.onload = onload;
}

/** 在隐藏的框架中请求标签服务，数据下载后调用_onLoadDataComplete */
function addLoadDataField(field) {
	var frame = document.createElement('iframe');
	frame.style.display = 'none';
	frame.src = _contextPath + '/freeze.tag?txn-code=data&load-data-name=' + encodeURIComponent(field.name)
		+ '&load-data-property=' + encodeURIComponent(field.property) + '&load-data-fields=' + encodeURIComponent(field.fields)
		+ '&load-data-txnCode=' + encodeURIComponent(field.txnCode) + '&' + field.parameter;
	window['_loadData_' + field.name.replace(/-/g, '_')] = field;
	document.body.appendChild(frame);
}

/** 数据下载完成：数据放在与名称同名的变量中，再调用onload(名称, 错误代码, 错误描述) */
function _onLoadDataComplete(name, errCode, errDesc, data) {
	var field = window['_loadData_' + name.replace(/-/g, '_')];
	window[name.replace(/-/g, '_')] = data;
	if (field && field.onload && window[field.onload]) {
		window[field.onload](name, errCode, errDesc);
	}
}

/* ---------------- 全文检索(search)：检索条件和结果 ---------------- */
function searchDefine(name, property, width, height, bgcolor, txnCode, onclick, queryString, pageRow, startRow, totalRow, scopeKey, scopeList) {
	this.property = property;
	this.width = width || '95%';
	this.bgcolor = bgcolor;
	this.txnCode = txnCode;
	this.onclick = onclick;
	this.queryString = queryString;
	this.totalRow = totalRow;
	this.scopeKey = scopeKey;
	this.scopeList = scopeList || [];
}

/** 检索条件：检索词和检索范围，提交到交易 */
searchDefine.prototype.prepareSearchInputStart = function() {
	var html = "<form method='post' action='" + _contextPath + '/txn' + this.txnCode + ".do'>"
		+ "<table class='search' width='" + this.width + "'" + (this.bgcolor ? " bgcolor='" + this.bgcolor + "'" : '') + '><tr><td>'
		+ "<input type='text' name='" + this.property + ":query-string' value='" + _escapeHtml(this.queryString) + "'> ";
	if (this.scopeList.length > 0) {
		html += "<select name='" + this.property + ":scope-key1'><option value=''></option>";
		for (var i = 0; i < this.scopeList.length; i++) {
			var item = this.scopeList[i];
			html += "<option value='" + _escapeHtml(item[0]) + "'" + (item[0] == this.scopeKey ? ' selected' : '') + '>' + _escapeHtml(item[1]) + '</option>';
		}
		html += '</select> ';
	}
	document.write(html + "<input type='submit' value='\u68c0 \u7d22'></td></tr>");
};

searchDefine.prototype.prepareSearchInputStop = function() {
	document.write('</table></form>');
};

/** 检索结果：检索条件之后是结果的行 */
searchDefine.prototype.prepareSearchStart = function() {
	this.prepareSearchInputStart();
};

searchDefine.prototype.prepareSearchStop = function() {
	this.prepareSearchInputStop();
};

searchDefine.prototype.prepareNavigateBar = function() {
	document.write("<tr><td class='navbar'>\u5171" + this.totalRow + '\u6761</td></tr>');
};

/** 点击一条结果：调用页面给出的函数 */
searchDefine.prototype.showResult = function(uid) {
	if (this.onclick && window[this.onclick]) {
		window[this.onclick](uid);
	}
};
