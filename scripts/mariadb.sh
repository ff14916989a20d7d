#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, sets lower_case_table_names=1, starts it
# and creates the database and user of config.properties. Run as root; safe to run again.
set -euo pipefail

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

conf=/etc/mysql/mariadb.conf.d/99-fenbenix.cnf
if [ ! -f "$conf" ]; then
  printf '[mysqld]\nlower_case_table_names=1\ncharacter-set-server=utf8mb4\ncollation-server=utf8mb4_general_ci\n' > "$conf"
  if mysqladmin ping >/dev/null 2>&1; then
    mysqladmin shutdown
  fi
fi

if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe >/dev/null 2>&1 &)
  for _ in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysqladmin ping >/dev/null

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS fenbenix CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'fenbenix'@'localhost' IDENTIFIED BY 'fenbenix';
GRANT ALL PRIVILEGES ON fenbenix.* TO 'fenbenix'@'localhost';
FLUSH PRIVILEGES;
SQL
echo "MariaDB is running; database fenbenix is ready."
