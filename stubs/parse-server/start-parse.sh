#!/usr/bin/env bash
# Local stand-in for the app's hosted Parse backend: starts PostgreSQL 15 (own cluster) and parse-server
# on 127.0.0.1:1337 in the background, installing what is missing. Does nothing when both already run.
# Usage: start-parse.sh [--fresh]   (--fresh = stop-parse.sh --purge first)
set -euo pipefail
. "$(dirname "$0")/parse-env.sh"
[ "${1:-}" = --fresh ] && "$PARSE_DIR/stop-parse.sh" --purge >/dev/null

node -e 'const [a,b]=process.versions.node.split(".").map(Number); process.exit(a===20&&b>=18?0:1)' \
  || { echo "Node >=20.18 <21 is needed (found $(node -v 2>/dev/null || echo none))" >&2; exit 1; }
lock=$(sha256sum "$PARSE_DIR/package-lock.json" | cut -d' ' -f1)
if [ "$(cat "$PARSE_DIR/node_modules/.lock-sha256" 2>/dev/null)" != "$lock" ]; then
  (cd "$PARSE_DIR" && npm ci --no-audit --no-fund) && echo "$lock" > "$PARSE_DIR/node_modules/.lock-sha256"
fi

if [ ! -x "$PG_BIN/pg_ctl" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 postgresql-client-15
fi
mkdir -p "$RUN_DIR" && chmod 755 "$RUN_DIR"
install -d -o postgres -g postgres "$PG_DIR" && install -d -m 700 -o postgres -g postgres "$PG_DATA"
if [ ! -f "$PG_DATA/PG_VERSION" ]; then
  as_pg "$PG_BIN/initdb" -D "$PG_DATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
fi
if ! as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" status >/dev/null 2>&1; then
  as_pg "$PG_BIN/pg_ctl" -D "$PG_DATA" -l "$PG_DIR/postgres.log" -w -t 60 -o "-c listen_addresses=127.0.0.1 \
-p $PG_PORT -k $PG_DIR -c fsync=off -c synchronous_commit=off -c full_page_writes=off" start >/dev/null
fi
psql_pg() { "$PG_BIN/psql" -h 127.0.0.1 -p "$PG_PORT" -U postgres -tAq "$@"; }
[ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] \
  || psql_pg -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] \
  || psql_pg -c "CREATE DATABASE parse OWNER parse"

pid=$(cat "$PARSE_PID_FILE" 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && tr '\0' ' ' < "/proc/$pid/cmdline" | grep -q "$PARSE_DIR/index.js"; then
  echo "parse-server already running (pid $pid)"; exit 0
fi
if (exec 3<>"/dev/tcp/$PARSE_HOST/$PARSE_PORT") 2>/dev/null; then
  echo "port $PARSE_PORT is held by another process" >&2; exit 1
fi
nohup node "$PARSE_DIR/index.js" > "$PARSE_LOG" 2>&1 < /dev/null &
pid=$!; echo "$pid" > "$PARSE_PID_FILE"
for _ in $(seq 120); do
  if curl -fs "http://$PARSE_HOST:$PARSE_PORT/parse/health" >/dev/null; then
    echo "parse-server running on http://$PARSE_HOST:$PARSE_PORT/parse (pid $pid)"; exit 0
  fi
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.5
done
echo "parse-server did not come up; log tail:" >&2; tail -n 40 "$PARSE_LOG" >&2; exit 1
