#!/usr/bin/env bash
# Local stand-in for the AWS cloud (DynamoDB via dynalite, S3 via s3rver) used by tests and the start command.
# Starts it in the background; DYNAMO_PORT / S3_PORT override ports 4567 / 4569.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -d node_modules ]; then
  npm ci --ignore-scripts --no-audit --no-fund >&2
fi
if [ -f aws-local.pid ] && kill -0 "$(cat aws-local.pid)" 2>/dev/null; then
  echo "aws-local already running (pid $(cat aws-local.pid))"
  exit 0
fi
nohup node server.js > aws-local.log 2>&1 < /dev/null &
echo $! > aws-local.pid
for _ in $(seq 1 60); do
  if grep -q "aws-local ready" aws-local.log; then
    echo "aws-local ready (pid $(cat aws-local.pid))"
    exit 0
  fi
  if ! kill -0 "$(cat aws-local.pid)" 2>/dev/null; then
    break
  fi
  sleep 0.5
done
echo "aws-local did not come up; log:" >&2
cat aws-local.log >&2
if kill -0 "$(cat aws-local.pid)" 2>/dev/null; then
  kill "$(cat aws-local.pid)"
fi
rm -f aws-local.pid
exit 1
