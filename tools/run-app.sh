#!/bin/bash
# Starts the app under Robolectric against the stub servers and plays user steps from a file
# argument or standard input (see src/test/kotlin/host/RunApp.kt for the step words).
set -e
cd "$(dirname "$0")/.."
if [ -n "$1" ]; then steps=$(realpath "$1"); else steps=$(mktemp); cat > "$steps"; fi
mvn -B -q test -Dtest=RunApp -Dsteps="$steps" -Dsurefire.failIfNoSpecifiedTests=false
