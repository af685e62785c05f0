#!/usr/bin/env python3
# Build tool, run by hand whenever the cities change: makes src/main/assets/city.db (the city database
# the app ships and init.Find_InitActivity copies) from the cities of the finder data set,
# stubs/data/finder/cities.xml.
# Table city(key, name): the fields of init.City.
import os, sqlite3, xml.etree.ElementTree as ET
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.join(root, 'src/main/assets/city.db')
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute('CREATE TABLE city (key TEXT PRIMARY KEY, name TEXT NOT NULL)')
for c in ET.parse(os.path.join(root, 'stubs/data/finder/cities.xml')).getroot().iter('city'):
    db.execute('INSERT INTO city (key, name) VALUES (?, ?)', (c.get('key'), c.get('name')))
db.commit()
db.close()
