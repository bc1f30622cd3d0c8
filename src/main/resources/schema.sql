-- The account table that the robot service reads: robots have jiqiren=9998, start=0 marks a free one;
-- the login checks id and password and copies diamo and reg_time into the session.
CREATE TABLE IF NOT EXISTS `account` (
  `id` INT NOT NULL PRIMARY KEY,
  `password` VARCHAR(64) NOT NULL,
  `jiqiren` INT NOT NULL DEFAULT 0,
  `start` INT NOT NULL DEFAULT 0,
  `diamo` INT NOT NULL DEFAULT 0,
  `reg_time` INT NOT NULL DEFAULT 0
);
