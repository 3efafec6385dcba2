CREATE TABLE IF NOT EXISTS behavior_log (user_id VARCHAR(32), action VARCHAR(64), op_time DATETIME, create_time DATETIME);
CREATE TABLE IF NOT EXISTS visit_log (user_id VARCHAR(32), page VARCHAR(255), visit_time DATETIME, create_time DATETIME);
