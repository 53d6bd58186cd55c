# Local stand-in for the app's hosted Parse backend: shared settings for start-parse.sh / stop-parse.sh.
PARSE_DIR=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
export RUN_DIR=${RUN_DIR:-${TMPDIR:-/tmp}/ralrimex-parse}
export PARSE_PORT=${PARSE_PORT:-1337} PARSE_HOST=${PARSE_HOST:-127.0.0.1}
export PARSE_APP_ID=${PARSE_APP_ID:-ralrimex-local}
export PARSE_CLIENT_KEY=${PARSE_CLIENT_KEY:-ralrimex-client-key}
export PARSE_MASTER_KEY=${PARSE_MASTER_KEY:-ralrimex-master-key}
export PARSE_DATA_DIR=${PARSE_DATA_DIR:-$RUN_DIR/data}
export PARSE_PID_FILE=${PARSE_PID_FILE:-$RUN_DIR/parse-server.pid}
export PARSE_DATABASE_URI=${PARSE_DATABASE_URI:-postgres://parse:parse@127.0.0.1:54329/parse}
PARSE_LOG=$RUN_DIR/parse-server.log
PG_PORT=54329 PG_DIR=$RUN_DIR/pg PG_DATA=$RUN_DIR/pg/data PG_BIN=/usr/lib/postgresql/15/bin
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
