-- Stand-in for MySQL's built-in UUID_TO_BIN, which MariaDB lacks: the 16 bytes of a UUID text,
-- in the order written (MySQL's swap flag is not called by the given SQL).
DROP FUNCTION IF EXISTS UUID_TO_BIN;
CREATE FUNCTION UUID_TO_BIN(uuid VARCHAR(36)) RETURNS BINARY(16) DETERMINISTIC
	RETURN UNHEX(REPLACE(uuid, '-', ''));
