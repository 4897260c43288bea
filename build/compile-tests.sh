#!/usr/bin/env bash
# Build step (test-compile): compiles src/test/java and the server stand-in (stubs/server/java) with
# javac, allowing no error. Usage: compile-tests.sh <test class path>
set -euo pipefail
t=target
cp="$t/classes:$t/aar-classes:$1"
srcs=$(mktemp)
{ [ -d src/test/java ] && find src/test/java -name '*.java'
  [ -d stubs/server/java ] && find stubs/server/java -name '*.java'
} > "$srcs" || true
mkdir -p "$t/test-classes"
find "$t/test-classes" -name "*.class" -delete
[ -s "$srcs" ] || exit 0
javac -nowarn -encoding UTF-8 --release 17 -proc:none -cp "$cp" -d "$t/test-classes" "@$srcs"
