package com.nornemex.datasource.namespace;

/**
 * This class represents a Namespace in the DataSource.
 * 
 */
public class Namespace {

}
