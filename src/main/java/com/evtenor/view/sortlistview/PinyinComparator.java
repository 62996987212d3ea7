package com.evtenor.view.sortlistview;

import com.evtenor.dao.model.AreaModel;

import java.util.Comparator;

/**
 * Orders areas by their sort letter, with "#" (names not starting with a letter) last; within a letter by
 * the names' pinyin initials.
 */
public class PinyinComparator implements Comparator<AreaModel> {

    @Override
    public int compare(AreaModel o1, AreaModel o2) {
        int byLetter = CharacterParser.compareSortLetters(o1.getSortLetters(), o2.getSortLetters());
        CharacterParser parser = CharacterParser.getInstance();
        return byLetter != 0 ? byLetter : parser.getSelling(o1.getAreaName()).compareTo(parser.getSelling(o2.getAreaName()));
    }
}
