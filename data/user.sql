-- User database (assets/db/ralrimex_v1.0.sqlite): empty tables, read by UserDataDao.
PRAGMA page_size = 1024;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE my_answer (pk INTEGER PRIMARY KEY AUTOINCREMENT, quizpk INTEGER NOT NULL, answerpk INTEGER NOT NULL DEFAULT 0, text TEXT);
CREATE TABLE my_names (name TEXT NOT NULL, gender TEXT NOT NULL, seq INTEGER NOT NULL DEFAULT 0);
CREATE TABLE pending_vote (pk INTEGER PRIMARY KEY, baby_name_pk INTEGER NOT NULL, "like" INTEGER NOT NULL, timestamp INTEGER NOT NULL);
