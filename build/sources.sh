#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) as:
#   bash build/sources.sh <project.basedir> <project.build.directory>
# Links src/main/java into target/src, less every source that build/left-out.txt lists (a path below
# src/main/java, or a folder with a trailing /, one a line; # starts a comment; the LEFT_OUT variable may name
# another list). Both compilers read target/src.
set -euo pipefail
BASE=$1; OUT=$2
SRC="$BASE/src/main/java"; DEST="$OUT/src"
rm -rf "$DEST"; mkdir -p "$DEST"
# no class of an earlier build may stand in for a source that is left out now
rm -rf "$OUT/classes"
cp -rs "$SRC/." "$DEST/"
n=0
while IFS= read -r line || [ -n "$line" ]; do
  line=$(printf "%s" "${line%%#*}" | sed -e "s/^[[:space:]]*//" -e "s/[[:space:]]*$//")
  [ -n "$line" ] || continue
  if [ -e "$DEST/$line" ] || [ -L "$DEST/$line" ]; then rm -rf "$DEST/$line"; n=$((n+1))
  else echo "sources: left-out entry not found: $line" >&2; exit 1; fi
done < "${LEFT_OUT:-$BASE/build/left-out.txt}"
echo "sources: $(find "$DEST" -name '*.java' -o -name '*.kt' | wc -l) sources linked, $n left-out entries"
