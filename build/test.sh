#!/bin/bash
# Builds the app and runs every test: installs what the build needs, starts the chat server, runs Maven.
set -e
cd "$(dirname "$0")/.."
need=()
for p in aapt android-framework-res prosody openssl; do
    dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
bash stubs/xmpp/start-prosody.sh
mvn -B test "$@"
