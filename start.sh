#!/usr/bin/env bash
# The app's start on this machine: build.sh with the stand-ins up, running only AppStartTest, which
# launches MainActivity under Robolectric as a phone and as a TV, prints the texts of the first
# screen it reaches and saves target/screens/start-phone.png and start-tv.png.
cd "$(dirname "$0")"
TESTS=AppStartTest exec ./build.sh "$@"
