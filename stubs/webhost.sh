#!/usr/bin/env bash
# Local web host for the backup tool: not part of the program. Installs (if missing) and starts
# Debian's openssh-server on 127.0.0.1 port 2222 with password login for the user webhost, and
# mariadb-server with the database wpdb (user wpuser, table wp_posts with a few rows), and a folder
# of a few files to back up. Prints the settings.txt lines that point the program at it.
# Run as root: bash stubs/webhost.sh
set -euo pipefail

SSH_USER=webhost
SSH_PASS=webhost-pw
DB_NAME=wpdb
DB_USER=wpuser
DB_PASS=wpuser-pw
HOME_DIR=/home/$SSH_USER

if ! command -v sshd >/dev/null || ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server mariadb-server >/dev/null
fi

id "$SSH_USER" >/dev/null 2>&1 || useradd -m -s /bin/bash "$SSH_USER"
echo "$SSH_USER:$SSH_PASS" | chpasswd
mkdir -p "$HOME_DIR/site/wp-content" "$HOME_DIR/tmp"
echo "<?php echo 'Hello from the test site';" > "$HOME_DIR/site/index.php"
echo "body { color: #333; }" > "$HOME_DIR/site/wp-content/style.css"
echo "define('DB_NAME', '$DB_NAME');" > "$HOME_DIR/site/wp-config.php"
chown -R "$SSH_USER:$SSH_USER" "$HOME_DIR"

# sshd: own host keys, password login only, loopback only
ssh-keygen -A >/dev/null
mkdir -p /run/sshd
if ! pgrep -f "sshd -p 2222" >/dev/null; then
    /usr/sbin/sshd -p 2222 -o ListenAddress=127.0.0.1 -o PasswordAuthentication=yes \
        -o KbdInteractiveAuthentication=no -o UsePAM=yes
fi

# mariadb with a small database
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
    for _ in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS $DB_NAME;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'localhost';
CREATE TABLE IF NOT EXISTS $DB_NAME.wp_posts (id INT PRIMARY KEY, post_title VARCHAR(100));
REPLACE INTO $DB_NAME.wp_posts VALUES (1, 'Hello world'), (2, 'About us'), (3, 'Contact');
SQL

cat <<SETTINGS
Local web host ready. settings.txt lines for it (the SSH password is $SSH_PASS):
Server_ConnectionURI=$SSH_USER@127.0.0.1
Server_Port=2222
Server_TmpFolder=$HOME_DIR/tmp/
Server_FileFolder2Backup=$HOME_DIR/site
Database_Name=$DB_NAME
Database_User=$DB_USER
Database_Password=$DB_PASS
SETTINGS
