package state

/** The state of one payment run. */
class PaymentStateStore
