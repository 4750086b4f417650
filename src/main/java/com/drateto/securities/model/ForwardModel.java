package com.drateto.securities.model;

/**
 * What an account query page hands on with a forward: where it goes and the row's fields.
 */
public class ForwardModel {

    public final ForwardId id;
    public final String[] fields;

    public ForwardModel(ForwardId id, String[] fields) {
        this.id = id;
        this.fields = fields == null ? new String[0] : fields.clone();
    }
}
