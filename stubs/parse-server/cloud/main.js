// Local stand-in for the app's hosted Parse backend: the cloud function the app calls.
Parse.Cloud.define('checkGoogleUser', async req => {
  const id = req.params.google_id;
  if (typeof id !== 'string' || !id) return undefined;
  return new Parse.Query(Parse.User).equalTo('authData.google.id', id).first({ useMasterKey: true });
});
