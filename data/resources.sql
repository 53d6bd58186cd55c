-- Reference database (resources.sqlite inside assets/db/resources.zip).
-- Read by DataSourceDao and InterviewDao; columns of baby_names and celebrity are read by index.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE baby_names (
  pk INTEGER PRIMARY KEY, name TEXT NOT NULL, gender TEXT NOT NULL, unisex INTEGER,
  origin TEXT NOT NULL, origin2 TEXT, meaning TEXT NOT NULL,
  biblical INTEGER, muslim INTEGER, hindu INTEGER, sanskrit INTEGER, rare INTEGER, international INTEGER,
  overall INTEGER, us INTEGER, uk INTEGER, canada INTEGER, australia INTEGER, france INTEGER, hispanic INTEGER,
  german INTEGER, swedish INTEGER, spanish INTEGER, italian INTEGER, turkish INTEGER, russian INTEGER, dutch INTEGER,
  classic INTEGER, uk_classic INTEGER, us_classic INTEGER, canadian_classic INTEGER, australia_classic INTEGER,
  france_classic INTEGER, hispanic_classic INTEGER, german_classic INTEGER,
  free INTEGER);
-- pk, name, gender, unisex, origin, origin2, meaning,
--   biblical, muslim, hindu, sanskrit(=Sikh), rare, international,
--   overall, us, uk, canada, australia, france, hispanic, german, swedish, spanish, italian, turkish, russian, dutch,
--   classic, uk_classic, us_classic, canadian_classic, australia_classic, france_classic, hispanic_classic, german_classic, free
INSERT INTO baby_names VALUES
(1,'Oliver','M',0,'Latin','English','Olive tree', 0,0,0,0,0,1, 3, 3,1,2,1,0,0,0,5,0,0,0,0,0, 1,1,0,0,1,0,0,0, 1),
(2,'Noah','M',0,'Hebrew','Hebrew','Rest, comfort', 1,1,0,0,0,1, 1, 1,4,1,2,0,0,3,0,0,0,0,0,1, 0,0,0,0,0,0,0,0, 1),
(3,'Muhammad','M',0,'Arabic','Arabic','Praiseworthy', 0,1,0,0,0,1, 9, 0,2,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(4,'Arjun','M',0,'Sanskrit','Indian','Bright, shining', 0,0,1,0,0,0, 40, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(5,'Gurdeep','M',0,'Punjabi','Indian','Lamp of the guru', 0,0,0,1,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(6,'Isaac','M',0,'Hebrew','Hebrew','He will laugh', 1,1,0,0,0,1, 15, 14,20,18,25,0,0,0,0,0,0,0,0,0, 1,0,1,0,0,0,0,0, 1),
(7,'Arthur','M',0,'Celtic','Arthurian Legend','Bear', 0,0,0,0,0,0, 12, 0,6,0,30,3,0,0,0,0,0,0,0,0, 1,1,0,0,0,1,0,0, 1),
(8,'Gustave','M',0,'Germanic','French','Staff of the Goths', 0,0,0,0,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,0,0,0,0,1,0,0, 1),
(9,'Oscar','M',0,'Irish','Irish','Deer friend', 0,0,0,0,0,1, 8, 0,5,0,6,0,0,0,2,0,0,0,0,0, 1,1,0,0,0,0,0,0, 1),
(10,'Maxwell','M',0,'Scottish','Other English','Great stream', 0,0,0,0,0,0, 60, 80,0,70,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(11,'Ludwig','M',0,'Germanic','Germanic','Famous warrior', 0,0,0,0,1,0, 0, 0,0,0,0,0,0,40,0,0,0,0,0,0, 1,0,0,0,0,0,0,1, 1),
(12,'Humphrey','M',0,'Germanic','Germanic','Peaceful warrior', 0,0,0,0,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,1,0,0,0,0,0,0, 1),
(13,'Justin','M',0,'Latin','Classic language','Just, fair', 0,0,0,0,0,1, 50, 60,0,40,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(14,'Paul','M',0,'Latin','Classic language','Small, humble', 1,0,0,0,0,1, 30, 0,0,0,0,25,0,20,0,30,0,0,0,0, 1,1,1,1,1,1,0,1, 1),
(15,'Pierre','M',0,'Greek','French','Stone', 1,0,0,0,0,0, 70, 0,0,0,0,20,0,0,0,0,0,0,0,0, 1,0,0,0,0,1,0,0, 1),
(16,'Xavier','M',0,'Basque','Spanish','New house', 0,0,0,0,0,1, 45, 0,0,0,0,30,15,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(17,'Hiroshi','M',0,'Japanese','Japanese','Generous', 0,0,0,0,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(18,'Kofi','M',0,'Akan','African','Born on Friday', 0,0,0,0,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(19,'Jordan','M',1,'Hebrew','Hebrew','To flow down', 1,0,0,0,0,1, 80, 90,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(20,'Emre','M',0,'Turkish','Turkish','Friend', 0,1,0,0,0,0, 90, 0,0,0,0,0,0,0,0,0,0,4,0,0, 0,0,0,0,0,0,0,0, 1),
(21,'Philip','M',0,'Greek','Classic language','Lover of horses', 1,0,0,0,0,1, 55, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,1,1,0,0,0,0,0, 1),
(22,'Jack','M',0,'English','English','God is gracious', 0,0,0,0,0,0, 5, 10,3,8,4,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(23,'Liam','M',0,'Irish','Irish','Strong-willed warrior', 0,0,0,0,0,1, 2, 1,10,3,5,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(24,'Mateo','M',0,'Spanish','Spanish','Gift of God', 1,0,0,0,0,1, 20, 15,0,0,0,0,1,0,0,2,0,0,0,0, 0,0,0,0,0,0,0,0, 0),
(25,'Leonardo','M',0,'Italian','Italian','Brave lion', 0,0,0,0,0,1, 25, 30,0,0,0,0,4,0,0,5,1,0,0,0, 0,0,0,0,0,0,0,0, 0),
(26,'Dmitri','M',0,'Greek','Slavic','Follower of Demeter', 0,0,0,0,0,0, 35, 0,0,0,0,0,0,0,0,0,0,0,3,0, 0,0,0,0,0,0,0,0, 0),
(27,'Olivia','F',0,'Latin','English','Olive tree', 0,0,0,0,0,1, 1, 1,2,1,1,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(28,'Amelia','F',0,'Germanic','Germanic','Work', 0,0,0,0,0,1, 4, 5,1,6,3,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(29,'Aisha','F',0,'Arabic','Arabic','Alive', 0,1,0,0,0,1, 50, 0,60,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(30,'Priya','F',0,'Sanskrit','Indian','Beloved', 0,0,1,0,0,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(31,'Harpreet','F',0,'Punjabi','Indian','Love of God', 0,0,0,1,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(32,'Sarah','F',0,'Hebrew','Hebrew','Princess', 1,1,0,0,0,1, 20, 40,30,25,35,0,0,0,0,0,0,0,0,0, 1,1,1,1,1,0,0,0, 1),
(33,'Michelle','F',0,'Hebrew','French','Who is like God', 0,0,0,0,0,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(34,'Helen','F',0,'Greek','Classic language','Torch, light', 0,0,0,0,0,1, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,1,1,1,1,0,0,0, 1),
(35,'Edna','F',0,'Hebrew','Hebrew','Pleasure, delight', 1,0,0,0,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,0,1,0,0,0,0,0, 1),
(36,'Jane','F',0,'Hebrew','English','God is gracious', 0,0,0,0,0,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,1,1,1,1,0,0,0, 1),
(37,'Margaret','F',0,'Greek','Classic language','Pearl', 0,0,0,0,0,1, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,1,1,1,1,0,0,0, 1),
(38,'Liv','F',0,'Norse','Scandinavian','Life', 0,0,0,0,0,0, 75, 0,0,0,0,0,0,0,10,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(39,'Clara','F',0,'Latin','Classic language','Bright, clear', 0,0,0,0,0,1, 30, 0,0,0,0,0,0,10,0,0,0,0,0,0, 1,0,1,0,0,0,0,1, 1),
(40,'Annie','F',0,'Hebrew','English','Grace', 0,0,0,0,0,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,0,1,0,0,0,0,0, 1),
(41,'Barbara','F',0,'Greek','Classic language','Foreign woman', 0,0,0,0,0,1, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 1,0,1,0,0,0,0,0, 1),
(42,'Yuki','F',0,'Japanese','Japanese','Snow', 0,0,0,0,1,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(43,'Amara','F',0,'Igbo','African','Grace', 0,0,0,0,0,0, 65, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(44,'Elif','F',0,'Turkish','Turkish','Slender', 0,1,0,0,0,0, 85, 0,0,0,0,0,0,0,0,0,0,2,0,0, 0,0,0,0,0,0,0,0, 1),
(45,'Jordan','F',1,'Hebrew','Hebrew','To flow down', 1,0,0,0,0,1, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(46,'Mei','F',0,'Chinese','Asian','Beautiful', 0,0,0,0,0,0, 0, 0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(47,'Ava','F',0,'Latin','English','Bird', 0,0,0,0,0,1, 6, 4,8,5,7,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 1),
(48,'Sofia','F',0,'Greek','Italian','Wisdom', 0,0,0,0,0,1, 10, 12,0,0,0,0,2,0,0,1,1,0,0,0, 0,0,0,0,0,0,0,0, 0),
(49,'Emma','F',0,'Germanic','Germanic','Whole, universal', 0,0,0,0,0,1, 7, 2,0,4,0,1,0,1,0,0,0,0,0,3, 0,0,0,0,0,0,0,0, 0),
(50,'Isabella','F',0,'Hebrew','Spanish','Pledged to God', 0,0,0,0,0,1, 11, 6,0,0,0,0,3,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0);

-- Born this day. birthday is parsed with SimpleDateFormat("dd/MMM", Locale.UK): full month names.
-- Per date and gender there are 0, 2 or 3 people (TodayFragment shows up to three).
CREATE TABLE celebrity (pk INTEGER PRIMARY KEY, name_id INTEGER, name TEXT NOT NULL, fullname TEXT NOT NULL,
  birthday TEXT NOT NULL, gender TEXT, born TEXT, nationality TEXT, type TEXT, description TEXT, image TEXT,
  notification INTEGER DEFAULT 0);
INSERT INTO celebrity VALUES
(1,8,'Gustave','Gustave Eiffel','15/December','M','1832','French','Engineer','Civil engineer whose company built the Eiffel Tower.',NULL,1),
(2,9,'Oscar','Oscar Niemeyer','15/December','M','1907','Brazilian','Architect','Modernist architect of many public buildings in Brasilia.',NULL,0),
(3,10,'Maxwell','Maxwell Anderson','15/December','M','1888','American','Playwright','Playwright and screenwriter.',NULL,0),
(4,33,'Michelle','Michelle Dockery','15/December','F','1981','British','Actress','Stage, film and television actress.',NULL,1),
(5,34,'Helen','Helen Slater','15/December','F','1963','American','Actress','Film and television actress.',NULL,0),
(6,35,'Edna','Edna O''Brien','15/December','F','1930','Irish','Writer','Novelist and short story writer.',NULL,0),
(7,11,'Ludwig','Ludwig van Beethoven','16/December','M','1770','German','Composer','Composer and pianist.',NULL,1),
(8,7,'Arthur','Arthur C. Clarke','16/December','M','1917','British','Writer','Science fiction writer and futurist.',NULL,0),
(9,21,'Philip','Philip K. Dick','16/December','M','1928','American','Writer','Science fiction writer.',NULL,0),
(10,36,'Jane','Jane Austen','16/December','F','1775','British','Writer','Novelist of English country life.',NULL,1),
(11,37,'Margaret','Margaret Mead','16/December','F','1901','American','Anthropologist','Cultural anthropologist and author.',NULL,0),
(12,38,'Liv','Liv Ullmann','16/December','F','1938','Norwegian','Actress','Actress and film director.',NULL,0),
(13,6,'Isaac','Isaac Newton','25/December','M','1642','British','Physicist','Mathematician and physicist who described gravity.',NULL,1),
(14,12,'Humphrey','Humphrey Bogart','25/December','M','1899','American','Actor','Film actor.',NULL,0),
(15,13,'Justin','Justin Trudeau','25/December','M','1971','Canadian','Politician','Prime Minister of Canada.',NULL,0),
(16,39,'Clara','Clara Barton','25/December','F','1821','American','Nurse','Nurse who founded the American Red Cross.',NULL,1),
(17,40,'Annie','Annie Lennox','25/December','F','1954','British','Singer','Singer and songwriter.',NULL,0),
(18,41,'Barbara','Barbara Mandrell','25/December','F','1948','American','Singer','Country music singer.',NULL,0),
(19,14,'Paul','Paul Revere','01/January','M','1735','American','Silversmith','Silversmith and patriot.',NULL,1),
(20,15,'Pierre','Pierre de Coubertin','01/January','M','1863','French','Educator','Founder of the modern Olympic Games.',NULL,0),
(21,16,'Xavier','Xavier Cugat','01/January','M','1900','Spanish','Bandleader','Bandleader and musician.',NULL,0),
(22,9,'Oscar','Oscar Wilde','16/October','M','1854','Irish','Writer','Playwright, poet and wit.',NULL,1),
(23,2,'Noah','Noah Webster','16/October','M','1758','American','Lexicographer','Author of an American dictionary.',NULL,0);

-- Interview. Ids singled out by the code: questions 1,2,3 (category 1), 9-14 (country),
-- 33 (seq 1, answer 269), 34 (number), 35/36 (special), 37/38 ("?" appended);
-- answers 1 (= male), 2 (shows q3), 119 ("Got" -> "Go"), 97/138/164/184/208 (exclusive).
CREATE TABLE quiz_category (pk INTEGER PRIMARY KEY, title TEXT, seq INTEGER);
INSERT INTO quiz_category VALUES
(1,'You',1),(2,'Origin & location',2),(3,'TV, film & music',3),(4,'Activities',4),
(5,'Career & education',5),(6,'Family',6),(7,'Health & parenting',7);

CREATE TABLE quiz_question (pk INTEGER PRIMARY KEY, category_pk INTEGER NOT NULL, type TEXT NOT NULL,
  text TEXT NOT NULL, number INTEGER NOT NULL DEFAULT 1, seq INTEGER NOT NULL);
INSERT INTO quiz_question VALUES
(1,1,'choice','Are you the mum or the dad',1,1),
(2,1,'text','What is your surname',1,2),
(3,1,'text','What was your surname at birth?',1,3),
(4,1,'choice','Which of these describe you?',2,4),
(9,2,'country','Where do you live?',1,1),
(10,2,'country','Where were you born?',1,2),
(11,2,'country','Where was your partner born?',1,3),
(12,2,'country','Where is your family from?',1,4),
(13,2,'country','Where is your partner''s family from?',1,5),
(14,2,'country','Where would you like to live one day?',1,6),
(15,3,'choice','Which kinds of music do you like?',3,1),
(16,3,'choice','Which kinds of films do you enjoy?',3,2),
(20,4,'choice','What do you like to do in your free time?',3,1),
(21,4,'choice','Which sports do you follow?',3,2),
(25,5,'choice','What is your highest level of education?',1,1),
(26,5,'text','What do you do for a living?',1,2),
(27,5,'choice','Which field do you work in?',2,3),
(33,6,'choice','Do you have a partner?',1,1),
(34,6,'number','How many children do you already have?',10,2),
(35,6,'special','What are the children''s first names?',1,3),
(36,6,'special','What are your brothers'' and sisters'' names?',1,4),
(37,6,'choice','Would you like to name the baby after a relative',2,5),
(38,6,'choice','Do you know if the baby is a boy or a girl',1,6),
(40,7,'button','Sign in for health and parenting tips',1,1);

CREATE TABLE quiz_answer (pk INTEGER PRIMARY KEY, quiz_pk INTEGER NOT NULL, text TEXT, seq INTEGER NOT NULL);
INSERT INTO quiz_answer VALUES
(1,1,'Dad',1),(2,1,'Mum',2),
(3,4,'Creative',1),(4,4,'Practical',2),(5,4,'Sporty',3),(6,4,'Bookish',4),(7,4,'Outgoing',5),
(90,15,'Pop',1),(91,15,'Rock',2),(92,15,'Classical',3),(93,15,'Jazz',4),(94,15,'Hip hop',5),(95,15,'Folk',6),(97,15,'None of these',7),
(98,16,'Comedy',1),(99,16,'Drama',2),(100,16,'Action',3),(101,16,'Fantasy',4),(102,16,'Documentary',5),
(115,20,'Read',1),(116,20,'Travel',2),(117,20,'Cook',3),(118,20,'Garden',4),(119,20,'Got to the gym',5),(120,20,'Play music',6),(138,20,'None of these',7),
(130,21,'Football',1),(131,21,'Tennis',2),(132,21,'Athletics',3),(133,21,'Swimming',4),(134,21,'Cricket',5),
(150,25,'School',1),(151,25,'College',2),(152,25,'University degree',3),(153,25,'Postgraduate degree',4),
(160,27,'Science',1),(161,27,'Arts',2),(162,27,'Business',3),(163,27,'Health care',4),(164,27,'None of these',5),
(268,33,'Yes',1),(269,33,'No',2),
(180,37,'Yes, after a parent',1),(181,37,'Yes, after a grandparent',2),(182,37,'Yes, after another relative',3),(184,37,'No',4),
(205,38,'A boy',1),(206,38,'A girl',2),(207,38,'Twins',3),(208,38,'Not yet',4);
