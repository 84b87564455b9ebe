#!/usr/bin/env bash
# Starts a program under Robolectric with the launcher (src/test/java/launcher/Launcher.java):
#   mvn -q -B test-compile && bash tools/launch.sh main|higo
# then type commands (help lists them); stdin may also be a file of commands.
cd "$(dirname "$0")/.." || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" launcher.Launcher "${1:-main}"
