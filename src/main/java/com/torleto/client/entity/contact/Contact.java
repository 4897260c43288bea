package com.torleto.client.entity.contact;

public class Contact {
}
