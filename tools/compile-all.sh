#!/usr/bin/env bash
# Whole-tree compile: every Java and Kotlin file under src/main/java and stubs/ (in the build or not),
# against the libraries and R classes freshly linked from the resources. Prints the error count
# per file, most first (optionally only paths containing FILTER); the javac output is kept in
# target/compile-all.log. Needs target/deps: run `mvn -q initialize` once on a fresh clone.
# Runs one at a time: a caller that waited for another's run started after its own request
# takes that run's result.
#   bash tools/compile-all.sh [FILTER]
cd "$(dirname "$0")/.." || exit 1
asked=$(date +%s.%N)
shared=/tmp/compile-all.shared
exec 9>/tmp/compile-all.lock
flock 9
if [ ! -f "$shared.started" ] || [ "$(cat "$shared.started")" \< "$asked" ]; then
  work=$(mktemp -d /tmp/compile-all.XXXXXX)
  started=$(date +%s.%N)
  if python3 tools/android-build.py --out "$work" > "$work/aapt.log" 2>&1; then
    cp=$(ls target/deps/*.jar | tr '\n' ':')target/aar-classes
    roots="src/main/java $(ls -d stubs/*/ 2>/dev/null | tr '\n' ' ')"
    # Kotlin first, against the Java sources (the compiler Maven's kotlin plugin uses).
    m=~/.m2/repository/org/jetbrains
    kcp=$m/kotlin/kotlin-compiler-embeddable/2.1.21/kotlin-compiler-embeddable-2.1.21.jar:$m/kotlin/kotlin-stdlib/2.1.21/kotlin-stdlib-2.1.21.jar:$m/kotlin/kotlin-script-runtime/2.1.21/kotlin-script-runtime-2.1.21.jar:$m/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$m/kotlin/kotlin-daemon-embeddable/2.1.21/kotlin-daemon-embeddable-2.1.21.jar:$m/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$m/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$m/annotations/13.0/annotations-13.0.jar
    [ -f "${kcp%%:*}" ] || mvn -q -B dependency:get -Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:2.1.21 >/dev/null 2>&1
    java -Xmx2g -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
      -d "$work/kt" -cp "$cp" $(find src/main/java -name '*.kt') $roots "$work/generated-sources/r" > "$work/kt.log" 2>&1
    { find $roots -name '*.java'; find "$work/generated-sources" -name '*.java'; } > "$work/files"
    javac -J-Xmx2g -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -d "$work/classes" -cp "$cp:$work/kt" @"$work/files" > "$work/log" 2>&1
    grep -E '\.kt:[0-9]+:[0-9]+: error' "$work/kt.log" | sed -E 's/^([^:]+\.kt):([0-9]+):[0-9]+: error/\1:\2: error/' >> "$work/log"
  else
    cp "$work/aapt.log" "$work/log"
  fi
  cp "$work/log" "$shared.log"
  echo "$started" > "$shared.started"
  rm -rf "$work"
fi
cp "$shared.log" target/compile-all.log
flock -u 9
if grep -q 'aapt\|ERROR: ' target/compile-all.log && ! grep -q '\.java:' target/compile-all.log; then
  echo "resources failed to link:"; cat target/compile-all.log; exit 1
fi
grep -oE '^[^ :]+\.(java|kt):[0-9]+: error' target/compile-all.log | cut -d: -f1 | sed 's|^src/main/java/||' \
  | grep -- "${1:-}" | sort | uniq -c | sort -rn
echo "total errors: $(grep -c ': error' target/compile-all.log), files with errors: $(grep -oE '^[^ :]+\.(java|kt):[0-9]+: error' target/compile-all.log | cut -d: -f1 | sort -u | wc -l)"
