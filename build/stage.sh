#!/bin/bash
# Copies src/main/java to target/staged-src without the files named in build/staging-exclude.txt
# (files that do not compile yet). The list only shrinks; when it is empty this step goes.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/staged-src
mkdir -p target
cp -r src/main/java target/staged-src
{ grep -v '^\s*\(#\|$\)' build/staging-exclude.txt || true; } | while read -r f; do rm -f "target/staged-src/$f"; done
