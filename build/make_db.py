#!/usr/bin/env python3
"""Writes the sample vocabulary database src/main/assets/inarow_english.db (the tables DBPool reads)."""
import os
import sqlite3

THEMES = {
    1: [
        ("Fruit", [("apple", "사과"), ("banana", "바나나"), ("grape", "포도"), ("lemon", "레몬"), ("peach", "복숭아")]),
        ("Animals", [("horse", "말"), ("mouse", "쥐"), ("rabbit", "토끼"), ("tiger", "호랑이"), ("sheep", "양")]),
        ("Family", [("mother", "어머니"), ("father", "아버지"), ("sister", "자매"), ("child", "아이"), ("uncle", "삼촌")]),
        ("Body", [("hand", "손"), ("foot", "발"), ("nose", "코"), ("ear", "귀"), ("shoulder", "어깨")]),
        ("School", [("teacher", "선생님"), ("pencil", "연필"), ("desk", "책상"), ("lesson", "수업"), ("eraser", "지우개")]),
        ("House", [("door", "문"), ("window", "유리창"), ("kitchen", "부엌"), ("roof", "지붕"), ("garden", "정원")]),
        ("Food", [("bread", "빵"), ("rice", "쌀"), ("cheese", "치즈"), ("soup", "수프"), ("egg", "달걀")]),
        ("Weather", [("rain", "비"), ("snow", "눈"), ("wind", "바람"), ("cloud", "구름"), ("storm", "폭풍")]),
        ("Transport", [("train", "기차"), ("bus", "버스"), ("ship", "배"), ("bicycle", "자전거"), ("truck", "트럭")]),
        ("Clothes", [("shirt", "셔츠"), ("hat", "모자"), ("coat", "외투"), ("glove", "장갑"), ("belt", "허리띠")]),
        ("Nature", [("river", "강"), ("mountain", "산"), ("forest", "숲"), ("lake", "호수"), ("island", "섬")]),
    ],
    2: [
        ("Jobs", [("doctor", "의사"), ("farmer", "농부"), ("pilot", "조종사"), ("cook", "요리사"), ("judge", "판사")]),
        ("Sports", [("soccer", "축구"), ("tennis", "테니스"), ("swimming", "수영"), ("golf", "골프"), ("boxing", "권투")]),
    ],
    3: [
        ("Music", [("piano", "피아노"), ("violin", "바이올린"), ("drum", "북"), ("song", "노래"), ("guitar", "기타")]),
        ("Tools", [("hammer", "망치"), ("knife", "칼"), ("ladder", "사다리"), ("rope", "밧줄"), ("needle", "바늘")]),
    ],
}

ALTERNATIVES = {"mouse": "mice", "child": "children", "foot": "feet", "knife": "knives", "sheep": "flock"}

SENTENCES = [
    ("This is my {w}.", "이것은 나의 {k}입니다."),
    ("I saw a {w} yesterday.", "나는 어제 {k}을(를) 보았다."),
    ("The {w} is very nice.", "그 {k}은(는) 아주 좋다."),
]


def main():
    path = os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets", "inarow_english.db")
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
        CREATE TABLE themes (level_id INTEGER, theme_id INTEGER, title TEXT, done INTEGER DEFAULT 0, old_theme_id INTEGER);
        CREATE TABLE words (level_id INTEGER, theme_id INTEGER, word_id INTEGER, english TEXT, korea TEXT,
                            done INTEGER DEFAULT 0, korea2 TEXT);
        CREATE TABLE sentences (level_id INTEGER, theme_id INTEGER, word_id INTEGER, sentences_id INTEGER,
                                english TEXT, korea TEXT);
        CREATE TABLE words_alter (english TEXT, alternative TEXT);
    """)
    meanings = []
    for level, themes in THEMES.items():
        for theme_id, (title, words) in enumerate(themes, start=1):
            db.execute("INSERT INTO themes VALUES (?, ?, ?, 0, ?)", (level, theme_id, title, 100 + theme_id))
            for word_id, (english, korea) in enumerate(words, start=1):
                meanings.append(korea)
                db.execute("INSERT INTO words VALUES (?, ?, ?, ?, ?, 0, ?)",
                           (level, theme_id, word_id, english, korea, korea))
                for sentence_id, (en, ko) in enumerate(SENTENCES, start=1):
                    if sentence_id == 3 and english in ALTERNATIVES:
                        en, ko = "One {w}, two " + ALTERNATIVES[english] + ".", "{k} 하나, {k} 둘."
                    db.execute("INSERT INTO sentences VALUES (?, ?, ?, ?, ?, ?)",
                               (level, theme_id, word_id, sentence_id, en.format(w=english), ko.format(k=korea)))
    for english, alternative in ALTERNATIVES.items():
        db.execute("INSERT INTO words_alter VALUES (?, ?)", (english, alternative))
    for a in meanings:
        for b in meanings:
            assert a is b or a not in b, (a, b)
    db.commit()
    db.close()


if __name__ == "__main__":
    main()
