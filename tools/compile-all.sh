#!/usr/bin/env bash
# Whole-tree compile: every Java file under src/main/java and stubs/ (in the build or not),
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
    { find src/main/java stubs -name '*.java' 2>/dev/null; find "$work/generated-sources" -name '*.java'; } > "$work/files"
    javac -J-Xmx2g -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -d "$work/classes" -cp "$cp" @"$work/files" > "$work/log" 2>&1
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
grep -oE '^[^ :]+\.java:[0-9]+: error' target/compile-all.log | cut -d: -f1 | sed 's|^src/main/java/||' \
  | grep -- "${1:-}" | sort | uniq -c | sort -rn
echo "total errors: $(grep -c ': error' target/compile-all.log), files with errors: $(grep -oE '^[^ :]+\.java:[0-9]+: error' target/compile-all.log | cut -d: -f1 | sort -u | wc -l)"
