#!/usr/bin/env bash
# MariaDB for rensaza: install it (and cvs) from Debian's packages when absent, start it on 127.0.0.1:3306
# when it does not answer, create database rensaza and user rensaza/rensaza, load the schema.
# Safe to run again: it reuses a running server and the schema file drops before it creates.
set -euo pipefail
cd "$(dirname "$0")/.."
SCHEMA=001_common/src/main/resources/config/sql/mysql.sql

# the cvs program is installed here too: the CVS component (and its test) runs it
pkgs=""
command -v mariadbd >/dev/null 2>&1 || command -v mysqld >/dev/null 2>&1 || pkgs="mariadb-server"
command -v cvs >/dev/null 2>&1 || pkgs="$pkgs cvs"
if [ -n "$pkgs" ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update
	apt-get install -y $pkgs
fi

# server settings; table names case-insensitive, as the generic TableMetaData looks them up
# in upper case
printf '[mariadbd]\nbind-address = 127.0.0.1\nport = 3306\nlower_case_table_names = 1\n' \
	> /etc/mysql/mariadb.conf.d/99-rensaza.cnf

ping_db() { mariadb-admin -uroot --silent ping >/dev/null 2>&1; }

# a server started without these settings (e.g. by the package's own start) is restarted
if ping_db && [ "$(mariadb -uroot -N -e 'select @@lower_case_table_names')" != 1 ]; then
	mariadb-admin -uroot shutdown
fi

if ! ping_db; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	if [ ! -d /var/lib/mysql/mysql ]; then
		mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
	fi
	# no systemd here: run the server in the background, detached from this shell
	setsid mariadbd-safe --user=mysql --datadir=/var/lib/mysql </dev/null >/dev/null 2>&1 &
	for i in $(seq 1 60); do
		ping_db && break
		sleep 1
	done
	ping_db || { echo "MariaDB did not start" >&2; exit 1; }
fi

mariadb -uroot <<'EOF'
CREATE DATABASE IF NOT EXISTS rensaza CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'rensaza'@'localhost' IDENTIFIED BY 'rensaza';
CREATE USER IF NOT EXISTS 'rensaza'@'127.0.0.1' IDENTIFIED BY 'rensaza';
GRANT ALL PRIVILEGES ON rensaza.* TO 'rensaza'@'localhost';
GRANT ALL PRIVILEGES ON rensaza.* TO 'rensaza'@'127.0.0.1';
FLUSH PRIVILEGES;
EOF
mariadb -uroot rensaza < "$SCHEMA"
echo "MariaDB ready: jdbc:mariadb://localhost:3306/rensaza (rensaza/rensaza)"
