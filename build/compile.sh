#!/usr/bin/env bash
# Build step (compile): compiles the main sources, the generated R classes and the library stand-ins
# in stubs/*/java (all but the server) with javac, allowing no error. The android jar comes without
# the JDK's own packages (target/tools/android-ecj.jar, made by generate.sh), so that --release 17
# serves those. Usage: compile.sh <compile class path>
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
javac -nowarn -encoding UTF-8 --release 17 -proc:none -J-Xmx3g -cp "$cp" -d "$t/classes" "@$srcs"
