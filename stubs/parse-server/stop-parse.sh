#!/usr/bin/env bash
# Local stand-in for the app's hosted Parse backend: stops parse-server and its PostgreSQL by pid.
# Usage: stop-parse.sh [--purge]   (--purge also deletes the run dir)
set -u
. "$(dirname "$0")/parse-env.sh"
if [ -f "$PARSE_PID_FILE" ]; then
  pid=$(cat "$PARSE_PID_FILE")
  if kill -0 "$pid" 2>/dev/null; then
    kill -TERM "$pid"
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -KILL "$pid"
  fi
  rm -f "$PARSE_PID_FILE"
fi
if [ -f "$PG_DATA/PG_VERSION" ] && as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" status >/dev/null 2>&1; then
  as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" -m fast -w stop >/dev/null
fi
[ "${1:-}" = --purge ] && rm -rf "$RUN_DIR"
echo "parse-server stopped"
