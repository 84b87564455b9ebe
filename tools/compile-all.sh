#!/usr/bin/env bash
# Whole-tree compile: every Java file under src/main/java and stubs/ (in the build or not),
# against the libraries and R classes freshly linked from the resources. Prints the error count
# per file, most first (optionally only paths containing FILTER); the javac output is kept in
# target/compile-all.log. Needs target/deps: run `mvn -q initialize` once on a fresh clone.
#   bash tools/compile-all.sh [FILTER]
cd "$(dirname "$0")/.." || exit 1
work=$(mktemp -d /tmp/compile-all.XXXXXX)
trap 'rm -rf "$work"' EXIT
python3 tools/android-build.py --out "$work" > "$work/aapt.log" 2>&1 || { cat "$work/aapt.log"; exit 1; }
cp=$(ls target/deps/*.jar | tr '\n' ':')target/aar-classes
{ find src/main/java stubs -name '*.java' 2>/dev/null; find "$work/generated-sources" -name '*.java'; } > "$work/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 1000000 -d "$work/classes" -cp "$cp" @"$work/files" > "$work/log" 2>&1
cp "$work/log" target/compile-all.log
grep -oE '^[^ :]+\.java:[0-9]+: error' "$work/log" | cut -d: -f1 | sed 's|^src/main/java/||' \
  | grep -- "${1:-}" | sort | uniq -c | sort -rn
echo "total errors: $(grep -c ': error' "$work/log"), files with errors: $(grep -oE '^[^ :]+\.java:[0-9]+: error' "$work/log" | cut -d: -f1 | sort -u | wc -l)"
