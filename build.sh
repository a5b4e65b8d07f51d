#!/usr/bin/env bash
# One entry point: prepare the Android dependencies and resources, start the stand-in servers
# (stubs/serve.py, ports 18765 and 18766) unless something answers there already, then build and
# test with Maven. The stand-ins started here stop when the build ends.
# Usage: ./build.sh [mvn args...]
set -euo pipefail
cd "$(dirname "$0")"
./android-prep.sh "$@"
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! answers 18765 && ! answers 18766; then
  mkdir -p target
  python3 stubs/serve.py > target/stubs.log 2>&1 &
  stubs_pid=$!
  trap 'kill "$stubs_pid" 2>/dev/null; wait "$stubs_pid" 2>/dev/null || true' EXIT
  for _ in $(seq 50); do answers 18765 && answers 18766 && break; sleep 0.1; done
fi
mvn -B "$@" test ${TESTS:+-Dtest=$TESTS}
