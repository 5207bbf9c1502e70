-- Schema of the load-session database: the program reads it (database/Database.java, the
-- gallery's Jasper templates) and the importer WLImport.exe writes it. Loading it again changes
-- nothing, so it may run on every start:
--   PGPASSWORD=reporter psql -h localhost -U reporter -d zentera -q -f schema.sql
SET client_min_messages = warning;

-- One row per imported load session. returncode 'Running', or any code ending in '*', marks a
-- session still being written: the session lists hide it.
CREATE TABLE IF NOT EXISTS sessiondata (
	sessionid integer PRIMARY KEY,
	name text NOT NULL,
	path text,
	starttime timestamp NOT NULL,
	terminatetime timestamp NOT NULL,
	reportresolution integer NOT NULL CHECK (reportresolution > 0),
	returncode text NOT NULL,
	goals text,        -- lowest log severity imported so far (a number as text)
	aicustom1 text     -- the same, as older importers wrote it
);

-- One row per measurement of a generator ("Total" or an agenda) of a session. measurementid
-- stays -1 until the measurement's samples are imported into sessionstatdata.
CREATE TABLE IF NOT EXISTS sessionstatdef (
	id serial PRIMARY KEY,
	sessionid integer NOT NULL REFERENCES sessiondata (sessionid) ON DELETE CASCADE,
	generatorname text NOT NULL,
	measurementid integer NOT NULL DEFAULT -1,
	measurementname text NOT NULL,
	measurementtype text NOT NULL,
	UNIQUE (sessionid, generatorname, measurementname)
);

-- One row per measurement (id = sessionstatdef.id) and report interval. time is the interval's
-- end in seconds from the session start; loadsize the session's load size then. The last*
-- columns describe the values of that interval, the session* columns all values up to it.
CREATE TABLE IF NOT EXISTS sessionstatdata (
	id integer NOT NULL REFERENCES sessionstatdef (id) ON DELETE CASCADE,
	time integer NOT NULL,
	loadsize double precision,
	sessionmin double precision,
	sessionmax double precision,
	sessioncount double precision,
	sessionsum double precision,
	sessionaverage double precision,
	sessionstddev double precision,
	lastmin double precision,
	lastmax double precision,
	lastcount double precision,
	lastsum double precision,
	lastaverage double precision,
	laststddev double precision,
	PRIMARY KEY (id, time)
);

CREATE INDEX IF NOT EXISTS sessionstatdef_sessionid ON sessionstatdef (sessionid);
