#!/usr/bin/env bash
# Local stand-in for the AWS cloud (DynamoDB via dynalite, S3 via s3rver) used by tests and the start command.
# Stops only the process whose PID start.sh wrote to aws-local.pid.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f aws-local.pid ]; then
  echo "aws-local not running (no pid file)"
  exit 0
fi
pid="$(cat aws-local.pid)"
if kill -0 "$pid" 2>/dev/null; then
  kill "$pid"
  for _ in $(seq 1 20); do
    if ! kill -0 "$pid" 2>/dev/null; then
      break
    fi
    sleep 0.25
  done
  if kill -0 "$pid" 2>/dev/null; then
    kill -9 "$pid"
  fi
fi
rm -f aws-local.pid
echo "aws-local stopped"
