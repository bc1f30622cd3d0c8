-- Seed of the world that the web server would hold for the robots (a stand-in, not the platform's data):
-- robots 101-104 (jiqiren=9998, free, with the password that jiqiren logs in with), the player 900 and the
-- group owner 800. Load: mariadb robot < stubs/seed/seed.sql
REPLACE INTO `account` (id, password, jiqiren, start, diamo, reg_time) VALUES
  (101, 'PASSWORD_PLACEHOLDER', 9998, 0, 0, 0),
  (102, 'PASSWORD_PLACEHOLDER', 9998, 0, 0, 0),
  (103, 'PASSWORD_PLACEHOLDER', 9998, 0, 0, 0),
  (104, 'PASSWORD_PLACEHOLDER', 9998, 0, 0, 0),
  (800, 'owner', 0, 0, 100, 0),
  (900, 'player', 0, 0, 10, 0);
