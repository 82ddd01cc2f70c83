#!/bin/bash
# Build step for the server stand-in (run by Maven before the tests): a self-signed certificate
# whose names are the hosts in stubs/server/hosts, in the keystore the server uses, and a trust
# store holding it, which surefire's argLine hands to the test JVM.
# Usage: setup.sh <target dir>
set -euo pipefail
target=$1
here=$(cd "$(dirname "$0")" && pwd)
[ -f "$target/stub-trust.jks" ] && exit 0
mkdir -p "$target"
san=$(awk '!/^#/ && NF == 2 {printf "%sdns:%s", sep, $2; sep=","}' "$here/hosts"),ip:127.0.0.1
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$san" -keystore "$target/stub-server.jks" -storetype JKS -storepass changeit -keypass changeit >> "$target/stub-setup.log" 2>&1
keytool -exportcert -alias stub -keystore "$target/stub-server.jks" -storepass changeit -file "$target/stub-server.crt" >> "$target/stub-setup.log" 2>&1
keytool -importcert -noprompt -alias stub -file "$target/stub-server.crt" \
    -keystore "$target/stub-trust.jks" -storetype JKS -storepass changeit >> "$target/stub-setup.log" 2>&1
