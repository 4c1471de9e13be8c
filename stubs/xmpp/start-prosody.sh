#!/bin/bash
# Starts the chat server for this machine (Debian's Prosody on 127.0.0.1:5222, host chat.example)
# and writes the settings that point the app's JVM at it into target/servers:
# hosts (chat.example -> 127.0.0.1) and truststore.jks (the server's self-signed certificate).
set -e
cd "$(dirname "$0")/../.."
DIR=$PWD/target/servers
mkdir -p "$DIR/data"
if [ ! -f "$DIR/chat.example.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=chat.example \
        -addext subjectAltName=DNS:chat.example \
        -keyout "$DIR/chat.example.key" -out "$DIR/chat.example.crt" 2>/dev/null
    rm -f "$DIR/truststore.jks"
    keytool -importcert -noprompt -alias chat.example -file "$DIR/chat.example.crt" \
        -keystore "$DIR/truststore.jks" -storepass changeit >/dev/null
fi
printf '127.0.0.1 chat.example\n127.0.0.1 localhost\n' > "$DIR/hosts"
sed "s|DIR|$DIR|g" stubs/xmpp/prosody.cfg.lua > "$DIR/prosody.cfg.lua"
if [ -f "$DIR/prosody.pid" ] && kill -0 "$(cat "$DIR/prosody.pid")" 2>/dev/null; then
    exit 0
fi
prosody --config "$DIR/prosody.cfg.lua"
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 0.2
done
echo "prosody did not start; see $DIR/prosody.err" >&2
exit 1
