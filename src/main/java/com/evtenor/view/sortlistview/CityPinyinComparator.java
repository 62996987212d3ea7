package com.evtenor.view.sortlistview;

import com.evtenor.dao.model.CityModel;

import java.util.Comparator;

/**
 * Orders cities by their sort letter, with "#" (names not starting with a letter) last; within a letter by
 * the names' pinyin initials.
 */
public class CityPinyinComparator implements Comparator<CityModel> {

    @Override
    public int compare(CityModel o1, CityModel o2) {
        int byLetter = CharacterParser.compareSortLetters(o1.getSortLetters(), o2.getSortLetters());
        CharacterParser parser = CharacterParser.getInstance();
        return byLetter != 0 ? byLetter : parser.getSelling(o1.getCityName()).compareTo(parser.getSelling(o2.getCityName()));
    }
}
