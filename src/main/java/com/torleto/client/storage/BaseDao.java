/*
 * Empty subclass of DatabaseHelper that storage classes such as VerificationDao extend.
 */
package com.torleto.client.storage;

import app.json.DatabaseHelper;

public class BaseDao extends DatabaseHelper {
}
