CREATE TABLE IF NOT EXISTS imageinfo (_id INTEGER PRIMARY KEY, date_modified INTEGER, latitude REAL, 
longitude REAL, city TEXT, geo_info TEXT, thumb_path TEXT, datetaken INTEGER)
