package br.com.solbeno.httpconn;

/**
 * The defined http methods
 */
public enum HttpMethod {
	GET, PUT,  POST,  DELETE,  PATCH,  OPTIONS,  HEAD,  TRACE,  CONNECT;
}
