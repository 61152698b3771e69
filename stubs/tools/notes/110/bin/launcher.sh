#!/bin/sh
# Stand-in tool: records its command line, and a project folder it is asked to open joins its recent projects.
dir="${TOOL_CONFIG:-$HOME/.stub-tool}"
mkdir -p "$dir"
echo "$*" >> "$dir/launches.log"
for arg in "$@"; do
    if [ -d "$arg" ] && ! grep -qxF "$arg" "$dir/recentProjects.txt" 2>/dev/null; then echo "$arg" >> "$dir/recentProjects.txt"; fi
done
