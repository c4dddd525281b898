-- rensaza 数据库结构 (MariaDB, 程序中的 mysql 类型)；先删后建，可重复加载
-- 表定义文件在 config/dao/ 下，字段类型与 DaoTable 生成的 DDL 一致：
-- date=char(8) yyyyMMdd，time=char(6)，timestamp=char(14)

DROP PROCEDURE IF EXISTS sample_order_close;
DROP TABLE IF EXISTS sample_chart;
DROP TABLE IF EXISTS sample_order_item;
DROP TABLE IF EXISTS hi_sample_order;
DROP TABLE IF EXISTS sample_order;
DROP TABLE IF EXISTS sys_serial;
DROP TABLE IF EXISTS sys_para;
DROP TABLE IF EXISTS sys_code;
DROP TABLE IF EXISTS sys_user;
DROP SEQUENCE IF EXISTS flowid;
DROP SEQUENCE IF EXISTS seq_sample_order;

-- 交易流水号 (PublicResource.getSequenceValue) 与示例订单号
CREATE SEQUENCE flowid START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE seq_sample_order START WITH 1 INCREMENT BY 1;

-- 操作员 (登录用户，VoUser 的各项)
CREATE TABLE sys_user (
	user_name varchar(24) not null,
	password varchar(64),
	oper_name varchar(60),
	org_code varchar(12),
	org_name varchar(60),
	org_type varchar(8),
	area_code varchar(12),
	region_code varchar(12),
	role_list varchar(255),
	status varchar(1),
	last_login char(14),
	constraint pk_sys_user primary key (user_name)
) engine=InnoDB default charset=utf8mb4;

-- 代码表 (CodeMap / VoCodeItem)
CREATE TABLE sys_code (
	codetype varchar(32) not null,
	codevalue varchar(32) not null,
	codename varchar(100),
	sortvalue varchar(32),
	status varchar(1),
	description varchar(255),
	constraint pk_sys_code primary key (codetype, codevalue)
) engine=InnoDB default charset=utf8mb4;

-- 业务参数 (BizPara / ParaValue)
CREATE TABLE sys_para (
	para_name varchar(64) not null,
	para_value varchar(255),
	description varchar(255),
	constraint pk_sys_para primary key (para_name)
) engine=InnoDB default charset=utf8mb4;

-- 业务序号 (SequenceFactory / BizCode)：序号名称+分类 对应当前号
CREATE TABLE sys_serial (
	seq_name varchar(32) not null,
	sort_name varchar(32) not null,
	current_no bigint,
	constraint pk_sys_serial primary key (seq_name, sort_name)
) engine=InnoDB default charset=utf8mb4;

-- 示例业务：订单(主表，保留修改历史)与订单明细
CREATE TABLE sample_order (
	order_id bigint not null,
	order_no varchar(20) not null,
	customer varchar(60) not null,
	order_date char(8),
	amount decimal(12,2),
	status varchar(1),
	remark varchar(200),
	constraint pk_sample_order primary key (order_id)
) engine=InnoDB default charset=utf8mb4;
CREATE UNIQUE INDEX idx_sample_order_no ON sample_order (order_no);

CREATE TABLE hi_sample_order (
	h_record_id_ varchar(24) not null,
	h_back_time_ varchar(14),
	h_back_user_ varchar(24),
	order_id bigint not null,
	order_no varchar(20) not null,
	customer varchar(60) not null,
	order_date char(8),
	amount decimal(12,2),
	status varchar(1),
	remark varchar(200),
	constraint hi_pk_sample_order primary key (h_record_id_)
) engine=InnoDB default charset=utf8mb4;
CREATE INDEX hii_sample_order ON hi_sample_order (order_id);

CREATE TABLE sample_order_item (
	item_id varchar(24) not null,
	order_id bigint not null,
	item_name varchar(60) not null,
	quantity int,
	price decimal(12,2),
	constraint pk_sample_order_item primary key (item_id),
	constraint fk_sample_order_item foreign key (order_id) references sample_order (order_id)
) engine=InnoDB default charset=utf8mb4;
CREATE INDEX idx_sample_item_order ON sample_order_item (order_id);

-- 示例存储过程：关闭订单
DELIMITER //
CREATE PROCEDURE sample_order_close(IN p_order_id bigint)
BEGIN
	UPDATE sample_order SET status = '9' WHERE order_id = p_order_id;
END //
DELIMITER ;

INSERT INTO sys_user (user_name, password, oper_name, org_code, org_name, status)
	VALUES ('admin', 'admin', '系统管理员', '000000', '系统', '1');
INSERT INTO sys_code (codetype, codevalue, codename, sortvalue, status) VALUES
	('order_status', '0', '新建', '1', '1'),
	('order_status', '1', '已确认', '2', '1'),
	('order_status', '9', '已关闭', '3', '1');

-- 示例报表数据 (报表页面 /txn700001.do)：chart_id是一组数据，x_value是横轴的值(数值或yyyy、yyyyMM、yyyyMMdd)
CREATE TABLE sample_chart (
	chart_id varchar(24) not null,
	seq int not null,
	series varchar(30),
	category varchar(30),
	x_value varchar(14),
	y_value decimal(12,2),
	constraint pk_sample_chart primary key (chart_id, seq)
) engine=InnoDB default charset=utf8mb4;
INSERT INTO sample_chart (chart_id, seq, series, category, x_value, y_value) VALUES
	('demo', 1, '销售额', '7月', '202407', 120),
	('demo', 2, '销售额', '8月', '202408', 150),
	('demo', 3, '销售额', '9月', '202409', 90),
	('demo', 4, '销售额', '10月', '202410', 180),
	('demo', 5, '销售额', '11月', '202411', 160),
	('demo', 6, '销售额', '12月', '202412', 210);
