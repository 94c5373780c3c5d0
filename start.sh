#!/usr/bin/env bash
# Starts the host emulator stand-in with the SnowStorm service, or with "results" the results service stand-in:
#   ./start.sh                    ./start.sh results [config file, default config.ini]
set -euo pipefail
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
main=com.eu.habbo.Emulator
if [ "${1:-}" = results ]; then main=results.ResultsService; shift; fi
exec java -cp "target/classes:$(cat target/classpath.txt)" "$main" "$@"
