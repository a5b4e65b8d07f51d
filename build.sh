#!/usr/bin/env bash
# One entry point: prepare the Android dependencies and resources, then build and test with Maven.
# Usage: ./build.sh [mvn args...]
set -euo pipefail
cd "$(dirname "$0")"
./android-prep.sh "$@"
exec mvn -B "$@" test
