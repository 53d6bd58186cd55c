// Local stand-in for the app's hosted Parse backend: parse-server on PostgreSQL, offline adapters.
const fs = require('fs');
const path = require('path');
const env = process.env;
const dataDir = path.resolve(env.PARSE_DATA_DIR || path.join(require('os').tmpdir(), 'ralrimex-parse', 'data'));
fs.mkdirSync(path.join(dataDir, 'mail'), { recursive: true });
env.PARSE_SERVER_LOGS_FOLDER = env.PARSE_SERVER_LOGS_FOLDER || path.join(dataDir, 'logs');
process.chdir(dataDir); // the files adapter and the logger write under the cwd
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const Parse = require('parse/node');

const port = Number(env.PARSE_PORT || 1337);
const host = env.PARSE_HOST || '127.0.0.1';
const serverURL = `http://${host}:${port}/parse`;
const outbox = path.join(dataDir, 'mail', 'outbox.jsonl');
const mail = (kind, to, appName, link) =>
  fs.appendFileSync(outbox, JSON.stringify({ kind, at: new Date().toISOString(), to, appName, link }) + '\n');
const emailAdapter = {
  sendMail: async m => mail('mail', m.to, undefined, undefined),
  sendPasswordResetEmail: async ({ link, appName, user }) => mail('passwordReset', user.get('email'), appName, link),
  sendVerificationEmail: async ({ link, appName, user }) => mail('verification', user.get('email'), appName, link),
};
// Offline stand-in for the Google / Facebook sign-in services: any non-empty id + access_token.
const offlineAuth = {
  validateOptions() {},
  async validateAppId() {},
  async validateAuthData(d) {
    const ok = s => typeof s === 'string' && s.length > 0;
    if (!d || !ok(d.id) || !ok(d.access_token)) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'id and access_token are required.');
    }
  },
};

if (env.PARSE_PID_FILE) fs.writeFileSync(env.PARSE_PID_FILE, String(process.pid));
ParseServer.startApp({
  appId: env.PARSE_APP_ID || 'ralrimex-local',
  clientKey: env.PARSE_CLIENT_KEY || 'ralrimex-client-key',
  masterKey: env.PARSE_MASTER_KEY || 'ralrimex-master-key',
  databaseURI: env.PARSE_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:54329/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  host,
  port,
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
  appName: 'RalriMex',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  filesAdapter: new FSFilesAdapter(),
  emailAdapter,
  auth: { google: offlineAuth, facebook: offlineAuth },
  encodeParseObjectInCloudFunction: true,
  enableInsecureAuthAdapters: false,
  databaseOptions: { allowPublicExplain: false },
});
