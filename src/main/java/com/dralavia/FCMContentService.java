/*
 * Empty subclass of FirebaseInstanceIdService; it adds no behaviour of its own.
 */
package com.dralavia;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMContentService extends FirebaseInstanceIdService {

}
