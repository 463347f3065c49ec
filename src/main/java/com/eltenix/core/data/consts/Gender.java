/*
 * Player genders; PeopleData sends the lower-cased name, such as "female".
 */
package com.eltenix.core.data.consts;

public enum Gender {
    Unknown,
    Male,
    Female
}
