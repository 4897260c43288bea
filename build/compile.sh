#!/usr/bin/env bash
# Build step (compile): compiles the main sources, the generated R classes and the library stand-ins
# in stubs/*/java (all but the server) with ECJ and -proceedOnError, and fails when ECJ reports more
# errors than build/error-count allows. Usage: compile.sh <compile class path>
set -euo pipefail
cp_in="$1"
t=target
cp=$(echo "$cp_in" | tr ':' '\n' | grep -v '/android-all-' | paste -sd: -)
cp="$t/tools/android-ecj.jar:$t/aar-classes:$cp"
srcs=$(mktemp)
{ find src/main/java -name '*.java' ! -path 'src/main/java/com/dravirix/packet/R.java'
  find "$t/generated-sources/r" -name '*.java'
  for d in stubs/*/java; do [ -d "$d" ] && [ "$d" != stubs/server/java ] && find "$d" -name '*.java'; done
} > "$srcs" || true
rm -rf "$t/classes"; mkdir -p "$t/classes"
set +e
java -jar "$t/tools/ecj.jar" -17 -proceedOnError -nowarn -encoding UTF-8 -cp "$cp" -d "$t/classes" "@$srcs" > "$t/ecj.log" 2>&1
set -e
errors=$(grep -oE '\(([0-9]+) errors?' "$t/ecj.log" | tail -1 | grep -oE '[0-9]+' || echo 0)
allowed=$(tr -dc '0-9' < build/error-count)
echo "ECJ errors: $errors (allowed: $allowed; log: $t/ecj.log)"
if [ "$errors" -gt "$allowed" ]; then
  echo "ECJ reports more errors than build/error-count allows" >&2
  exit 1
fi
