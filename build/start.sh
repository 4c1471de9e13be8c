#!/bin/bash
# Starts the program under Robolectric, its Android host here (see src/test/java/com/ixlefen/meeting/StartApp.java):
# the chat server and the API replacement are started, the app runs from its launcher activity, and each
# screen it reaches is saved as a PNG under target/screens/ with its texts printed.
set -e
cd "$(dirname "$0")/.."
bash build/test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
