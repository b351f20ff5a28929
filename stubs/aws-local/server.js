// Local stand-in for the AWS cloud (DynamoDB via dynalite, S3 via s3rver) used by tests and the start command.
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const dynalite = require('dynalite');
const S3rver = require('@20minutes/s3rver');

const HOST = '127.0.0.1';
const DYNAMO_PORT = Number(process.env.DYNAMO_PORT || 4567);
const S3_PORT = Number(process.env.S3_PORT || 4569);
const DATA_DIR = path.join(__dirname, 'data', 's3');
const BUCKETS = ['your-userfiles-bucket', 'YOUR_S3_BUCKET_NAME'];
const TABLES = { ProfileData: 'cognitoId', EventData: 'eventId' };

function dynamo(target, body) {
  const payload = JSON.stringify(body);
  return new Promise((resolve, reject) => {
    const req = http.request({
      host: HOST, port: DYNAMO_PORT, path: '/', method: 'POST',
      headers: {
        'Content-Type': 'application/x-amz-json-1.0',
        'Content-Length': Buffer.byteLength(payload),
        'X-Amz-Target': 'DynamoDB_20120810.' + target,
        'X-Amz-Date': new Date().toISOString().replace(/[-:]|\.\d{3}/g, ''),
        Authorization: 'AWS4-HMAC-SHA256 Credential=x/20200101/us-east-1/dynamodb/aws4_request, SignedHeaders=host, Signature=x',
      },
    }, (res) => {
      let text = '';
      res.on('data', (c) => { text += c; });
      res.on('end', () => (res.statusCode === 200 ? resolve(text)
        : reject(new Error(target + ' ' + res.statusCode + ': ' + text))));
    });
    req.on('error', reject);
    req.end(payload);
  });
}

async function main() {
  fs.rmSync(DATA_DIR, { recursive: true, force: true });
  fs.mkdirSync(DATA_DIR, { recursive: true });

  const db = dynalite({ createTableMs: 0 });
  await new Promise((resolve, reject) => {
    db.once('error', reject);
    db.listen(DYNAMO_PORT, HOST, resolve);
  });
  for (const [name, key] of Object.entries(TABLES)) {
    await dynamo('CreateTable', {
      TableName: name,
      AttributeDefinitions: [{ AttributeName: key, AttributeType: 'S' }],
      KeySchema: [{ AttributeName: key, KeyType: 'HASH' }],
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 },
    });
  }

  const s3 = new S3rver({
    address: HOST, port: S3_PORT, silent: true, directory: DATA_DIR,
    configureBuckets: BUCKETS.map((name) => ({ name })),
  });
  await s3.run();

  console.log('aws-local ready');
  const stop = () => { db.close(); s3.close(); process.exit(0); };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
}

main().catch((err) => { console.error(err); process.exit(1); });
