package com.drateto.securities.model;

/** The contract months of an option product file, in the file's order. */
public interface OptionListModel {

    String[] getOptions();

    String[] getOptionList();
}
