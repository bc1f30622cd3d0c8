#!/usr/bin/env bash
# Installs Redis and MariaDB from Debian's packages when they are missing, starts them, loads the
# account schema into the database "robot" (user robot/robot), then builds and runs the tests.
set -e
cd "$(dirname "$0")"
if ! command -v redis-server >/dev/null || [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q redis-server mariadb-server
fi
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes
mariadb-admin ping >/dev/null 2>&1 || /etc/init.d/mariadb start
until redis-cli ping >/dev/null 2>&1; do sleep 0.2; done
mariadb -e "CREATE DATABASE IF NOT EXISTS robot;
  CREATE USER IF NOT EXISTS 'robot'@'127.0.0.1' IDENTIFIED BY 'robot';
  GRANT ALL ON robot.* TO 'robot'@'127.0.0.1';"
mariadb robot < src/main/resources/schema.sql
mvn -B test
