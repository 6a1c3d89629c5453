package com.syratec.inf.analytics.impl.rabbitmq;

import java.util.Map;

/**
 * Settings of the exchange the analytics events are published to. The defaults are those the
 * connection factory uses when no property is set: a durable "direct" exchange named "analytics".
 */
public class ExchangeSettings {

	/**
	 * A setter given null stores null; the defaults only hold until replaced.
	 */
	private String exchangeName = "analytics";
	private String exchangeType = "direct";
	/**
	 * Durable and not auto-deleted: the exchange outlives broker restarts and the loss of its last
	 * binding.
	 */
	private boolean durable = true;
	private boolean autoDelete = false;
	/**
	 * Null unless set; getArguments hands back this same map, not a copy.
	 */
	private Map<String, Object> arguments;

	public String getExchangeName() {
		return exchangeName;
	}

	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}

	public String getExchangeType() {
		return exchangeType;
	}

	public void setExchangeType(String exchangeType) {
		this.exchangeType = exchangeType;
	}

	public boolean isDurable() {
		return durable;
	}

	public void setDurable(boolean durable) {
		this.durable = durable;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, Object> arguments) {
		this.arguments = arguments;
	}

	@Override
	public String toString() {
		return "ExchangeSettings [exchangeName=" + exchangeName + ", exchangeType=" + exchangeType + ", durable="
				+ durable + ", autoDelete=" + autoDelete + ", arguments=" + arguments + "]";
	}
}
